/*
 * Alternates between a company image and a result image on a repeating timer that onStartCommand
 * starts. Each tick reads the shared bChange flag. When it is false, ResultAsyncTask loads the
 * company image and sets the flag. When it is true, ConsultarResultadoAsyncTask sends a host
 * transaction, ResultsChance parses the reply into sbResult, and ResultAsyncTask draws the result
 * image and clears the flag. The static bOFF flag, reset in onCreate, stops a timer from being
 * scheduled.
 */
package co.bralevo.caribbean.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.help.AppException;
import co.bralevo.caribbean.help.Connection;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.MessageError;
import co.bralevo.caribbean.help.Parser;
import co.bralevo.caribbean.help.Services;
import co.bralevo.caribbean.help.Utilities;

import java.util.Timer;
import java.util.TimerTask;

public class SincronizacionService extends Service {
	
	private static String TAG = "SYNC_RESULT";
	
	Timer timer;
	TimerTask timerTask;
	/**
	 * 60000 * 2 + 30000 = 150000 ms, so a tick runs every two and a half minutes.
	 */
	private final static long FRECUENCIA = (60000 * 2) + 30000;
	
	Context context;
	/**
	 * Picks the branch for the next tick; only ResultAsyncTask toggles it.
	 */
	private boolean bChange;
	Bitmap bmImage;
	MessageError objError;
	Parser objParser;
	Parser objParserCampos;
	String sbResult, sbLoteria;
	ResultAsyncTask asyResults;
	ConsultarResultadoAsyncTask asyConsulta;
	
	String device = "/dev/ttyMT0";
	int baudrate = 115200;
	/**
	 * It is static, so it holds one value across all instances; it is checked only in
	 * onStartCommand and reset to false in each onCreate.
	 */
	public static boolean bOFF;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can be started but not bound.
		return null;
	}

	@Override
	public void onCreate() {
		context = getApplicationContext();
		bChange = false;
		bOFF = false;
		
		Log.d(TAG, "Servicio sincronizacion y borrado de datos creado...");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// When bOFF is set, no timer is created, but the redelivery return value still applies.
		if(!bOFF) 
		{	
			Log.e(TAG, "Servicio sincronizacion iniciado...");
			Log.e(TAG, "Frecuencia sincronizacion:"+FRECUENCIA+" milisegundos");		
			//Se crea y programa un hilo para que se Sincronice la data con el host
			timerTask = new TimerTask()
			{
				public void run()
				{
					try 
					{
						
						if(bChange)
						{
							asyConsulta = new ConsultarResultadoAsyncTask();
							asyConsulta.execute();
						}
						else
						{
							try {					
								asyResults = new ResultAsyncTask();
								asyResults.execute();
								
							} catch(Exception ex) {
								Log.e(TAG, "onStart:"+ex.getMessage(), ex);
							}
						}
						
					} 
					catch (Exception ex) 
					{
						Log.e(TAG, "onStart:"+ex.getMessage(), ex);						
					}
				}
				
			};
			
			// Cancelling any earlier timer keeps repeated start commands from stacking several
			// schedules.
			if(timer != null)
			{
				timer.cancel();
			}
			timer = new Timer();
			// A delay of 0 runs the first tick at once; later ticks follow every FRECUENCIA
			// milliseconds, counted from the scheduled start times.
			timer.scheduleAtFixedRate(timerTask, 0, FRECUENCIA);	
		}
					
		// Asks the system to restart the service with the last intent if its process is killed.
		return Service.START_REDELIVER_INTENT;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Stops the ticks first so no new tasks launch, then cancels any pending tasks with
		// interruption.
		timerTask.cancel();
		timer.cancel();
		
		if(asyResults != null)
		{
			asyResults.cancel(true);
		}
		
		if(asyConsulta != null)
		{
			asyConsulta.cancel(true);
		}
				
		Log.d(TAG, "Servicio terminado ");
	}
	
	/**
	 * @category Proceso de resultado
	 * @throws AppException
	 */
	private void ResultsChance(String data) throws AppException 
	{
		try 
		{ 
			// It is cleared first, so a failed reply leaves sbResult empty and ResultAsyncTask
			// skips the result image.
			sbResult = "";
			objError = new MessageError(data);
			
			if ( objError.esExitosa() ) 
			{
				// Drops the reply's first two characters before splitting; only the first record
				// is read.
				sbLoteria = data.substring(2);
				objParser = new Parser(sbLoteria, Constants.SEPARADOR_REGISTRO);
				objParserCampos = new Parser(objParser.nextString(), Constants.SEPARADOR_CAMPO);
				
				//Se omiten los campos previos al resultado
				objParserCampos.nextString();
				objParserCampos.nextString();
				objParserCampos.nextString();
				objParserCampos.nextString();
				objParserCampos.nextString();
				objParserCampos.nextString();
				// The seventh field of that record is taken as the result.
				sbResult = objParserCampos.nextString(); //resultado
			}	
		
			// This runs whether or not parsing succeeded, so the image step follows every query.
			asyResults = new ResultAsyncTask();
			asyResults.execute();		
		} 
		catch(Exception ex) 
		{
			Log.e(TAG, "ResultChance:"+ex.getMessage(), ex);
		}
	}

	private Bitmap CreateImageResult(String result)
	{		
		// Needs at least six characters: "123456" becomes "12", "34" and "56", one for each drawn
		// position. Shorter input throws StringIndexOutOfBoundsException.
		String data[] = {result.substring(0,2), 
						 result.substring(2,4), 
						 result.substring(4,6)}; 		
		
		float radius = 50; 
		CornerPathEffect cornerPathEffect = new CornerPathEffect(radius );	
		Bitmap item = BitmapFactory.decodeResource(getResources(), R.mipmap.resultado);			
		Bitmap bmTemporal = Bitmap.createBitmap(480, 272, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bmTemporal);			
		canvas.drawColor(Color.TRANSPARENT);
		
		Paint scorePaint = new Paint();
		scorePaint.setColor(Color.RED);
		scorePaint.setTextSize(35);
		scorePaint.setStyle(Paint.Style.STROKE);
		scorePaint.setPathEffect(cornerPathEffect);
		
		canvas.drawBitmap(item, 0,0,scorePaint);
		// Rotates the canvas 340 degrees about its origin, so the text coordinates below are in
		// the rotated frame and the numbers are drawn tilted.
		canvas.rotate(340);
		
		canvas.drawText(data[0], 26.0f, 174.0f, scorePaint);
		canvas.drawText(data[1], 169.0f, 205.0f, scorePaint);
		canvas.drawText(data[2], 295.0f, 272.0f, scorePaint);
		
		return bmTemporal;
	}
	
	private class  ConsultarResultadoAsyncTask  extends AsyncTask<String, Void, Object>
	{
		
		@Override
		protected Object doInBackground(String... arg0) 
		{
			Object objResponseResult = null;
			try 
			{
				Connection objConm = new Connection(context);
				String sbDatos="";
				// The request is the service code, then the record separator, then the literal
				// "1".
				sbDatos = Services.CONSULTAR_ULTIMOS_RESULTADOS_CHANCE_EXPRESS_DIA+Constants.SEPARADOR_REGISTRO;
				sbDatos+="1";				
				objResponseResult = objConm.sendTransaction(sbDatos);		
			} 
			catch (Exception ex) 
			{
				// The exception is returned as the result rather than thrown, so onPostExecute can
				// classify it.
				objResponseResult = ex;
				Log.e(TAG, "doInBack:"+ex.getMessage(), ex);
			}
			
			return objResponseResult;
		}
		
		@Override
		protected void onPostExecute(Object result) 
		{
			try {
				
				Utilities.dismiss();				
				// ResultsChance runs only when validateTypeError gives an empty value for the
				// response.
				if (Utilities.isEmpty(MessageError.validateTypeError(result))) 
				{					
					ResultsChance(result.toString());
				}				
			} 
			catch (Exception ex) 
			{
				Log.e(TAG, "onPos:"+ex.getMessage(), ex);
			}
		}
		
		protected void onCancelled() {
			super.onCancelled();
		};
	}
	
	private class  ResultAsyncTask  extends AsyncTask<String, Void, Object>
	{
		
		@Override
		protected Object doInBackground(String... arg0) 
		{
			try 
			{								
				// Reads the shared flag on a background thread; each branch flips it, so
				// consecutive runs switch between the two images.
				if(bChange)
				{			
					// With an empty result the flag stays true, so the next tick queries the host
					// again.
					if(!sbResult.equals(""))
					{
						bmImage = CreateImageResult(sbResult);							
						bmImage.recycle();
						bmImage = null;
						bChange = false;
						
						Log.e(TAG, "Cambiar imagen.. resultado");
					}
				}
				else
				{							
					bmImage = BitmapFactory.decodeResource(getResources(), R.mipmap.hs);					
					bmImage.recycle();
					bmImage = null;
					bChange = true;					
	
					Log.e(TAG, "Cambiar imagen.. empresa");
				}				
			} 
			catch (Exception ex) 
			{
				Log.e(TAG, "doInBack:"+ex.getMessage(), ex);
				return ex;
			}
			
			// Returns 0 on success, or the caught exception from the catch above.
			return 0;
		}
		
		protected void onCancelled() {
			super.onCancelled();
		};
	}
}
