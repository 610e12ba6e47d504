package co.bralevo.caribbean.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import co.bralevo.caribbean.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each dataList entry maps raffle names to an array. Element 0 of that array holds "estado", the
 * all-selected flag, and "valores", the ticket objects, each with "blEstado". A row shows the key,
 * an all-selected checkbox, and a nested ticket list.
 */
public class DetallesRifasAdapter extends RecyclerView.Adapter<DetallesRifasAdapter.ViewHolder> {
    /**
     * dataList and context are static. They are shared by all instances and replaced by whichever
     * instance last called detallesRifas. The static methods below work on this shared list.
     */
    private static List<JSONObject> dataList = new ArrayList<>();
    private static Context context;

    private static Boolean blValCheckTipe =false;
    public static List<Boolean> lstCheckTodos = new ArrayList<>();

    private DetallesRifasAdapter dtDetallesRifasAdapter;

    /**
     * Must run before the adapter is attached, because getItemCount and onCreateViewHolder read
     * dataList and context. The given adapter is handed to child adapters as the one to refresh
     * after a ticket click.
     */
    public void detallesRifas(Context context, List<JSONObject> dataList, DetallesRifasAdapter dtDetallesRifasAdapter) {
        DetallesRifasAdapter.context = context;
        DetallesRifasAdapter.dataList = dataList;
        this.dtDetallesRifasAdapter = dtDetallesRifasAdapter;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_detalles_boletas_rifas, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        JSONObject jsonObject = dataList.get(position);

        try {
            // Iteration works on a copy parsed from the entry's text, so the stored entry is not
            // modified here.
            JSONObject jsonObject2Copy = new JSONObject(jsonObject.toString());
            Iterator<String> iterator = jsonObject2Copy.keys();
            while (iterator.hasNext()) {

                String key = iterator.next();
                Object valObjeto = jsonObject2Copy.get(key);

                // A value that is not an array throws JSONException. The catch below then only
                // logs it, and the rest of the row stays unbound.
                JSONArray jsonArray = new JSONArray(valObjeto.toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each call fully rebinds the same holder. With several keys or elements, the
                    // row ends up showing the last key's last element.
                    holder.bind(jsonArray.getJSONObject(i).getJSONArray("valores"), key, position,checkTodos( position,key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * idBoleta becomes the parent row index and posicion becomes the ticket index. The adapter
     * passed in is notified so all rows redraw.
     */
    public static void ValidacionCheckPadrehijo(boolean status,int idBoleta, int posicion,DetallesRifasAdapter detallesRifasAdapter){
        actualizarArrayHijo(idBoleta,posicion,status);
        detallesRifasAdapter.notifyDataSetChanged();
    }


    /**
     * Sets blEstado for every ticket of every key in the row. Each key's value is rebuilt as a
     * one-element array holding {"estado", "valores"}.
     */
    public void actualizarList(int posicion,boolean estado) {
        JSONObject jsonObject = dataList.get(posicion);
        try {
            JSONObject jsonObject2Copy = new JSONObject(jsonObject.toString());
            Iterator<String> iterator = jsonObject2Copy.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object valObjeto = jsonObject2Copy.get(key); // El objeto que probablemente contiene la matriz
                JSONArray jsonArray = new JSONArray(valObjeto.toString()); // La matriz original

                JSONObject jsonSubObject = new JSONObject(); // Objeto que contendrá la lista de valores
                jsonSubObject.put("estado", estado);
                jsonSubObject.put("valores", new JSONArray());

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i); // Obtiene el objeto desde el array

                    JSONArray objValores = obj.getJSONArray("valores"); // Obtén el array "valores" del objeto actual

                    for (int j = 0; j < objValores.length(); j++) {
                        JSONObject valorObj = objValores.getJSONObject(j);
                        valorObj.put("blEstado", estado);
                        objValores.put(j, valorObj); // Actualiza el objeto en el array
                        // This overwrites "valores" for each source element, so only the last
                        // element's tickets survive. If every element has no tickets, "valores"
                        // stays the empty array set above.
                        jsonSubObject.put("valores", objValores); // Actualiza el array "valores" en el subobjeto

                    }
                }
                JSONArray newArray = new JSONArray(); // Crea un nuevo JSONArray para añadir el subobjeto
                newArray.put(jsonSubObject); // Agrega el subobjeto al nuevo array

                jsonObject2Copy.put(key, newArray); // Actualiza la matriz en el JSON
            }
            // The rebuilt row replaces the stored entry, so changes reach the shared dataList only
            // at this point.
            dataList.set(posicion,jsonObject2Copy);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets ticket posicionHijo of row posicion to estado and recomputes the group's "estado". Only
     * element 0 of each key's array is read.
     */
    public static void actualizarArrayHijo(int posicion, int posicionHijo, boolean estado) {
        JSONObject jsonObject = dataList.get(posicion);
        boolean estadoTodo = estado;

        try {
            JSONObject jsonObject2Copy = new JSONObject(jsonObject.toString());
            Iterator<String> iterator = jsonObject2Copy.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object valObjeto = jsonObject2Copy.get(key); // El objeto que probablemente contiene la matriz
                JSONArray jsonArray = new JSONArray(valObjeto.toString()); // La matriz original

                JSONObject jsonSubObject = new JSONObject(); // Objeto que contendrá la lista de valores

                JSONArray objValores2 =  jsonArray.getJSONObject(0).getJSONArray("valores"); // Obtén el array "valores" del objeto actual

                JSONArray objValores3 =  jsonArray.getJSONObject(0).getJSONArray("valores"); // Obtén el array "valores" del objeto actual



                jsonSubObject.put("estado", estado);
                JSONArray objValores = jsonArray.getJSONObject(0).getJSONArray("valores"); // Obtén el array "valores" del objeto actual
                int falseNumber = 0;
                if(estado == true){
                    // objValores2, objValores3 and objValores are the same "valores" array. The
                    // count runs before the ticket is updated, so the ticket being checked still
                    // counts as false. For example, with 2 of 3 checked, checking the third gives
                    // falseNumber = 1 and "estado" = false.
                    for (int j = 0; j < objValores3.length(); j++) {

                        JSONObject valorObj = objValores3.getJSONObject(j);
                        String name = valorObj.getString("blEstado");
                        Boolean blEstado = valorObj.getBoolean("blEstado");
                        if(blEstado == false){ falseNumber++;}
                    }

                    if(falseNumber>0){

                        estadoTodo = false;
                    }else{
                        estadoTodo = true;

                    }

                }
                // When unchecking, the group flag is always false.
                jsonSubObject.put("estado", estadoTodo);



                JSONObject valorObj = objValores2.getJSONObject(posicionHijo);
                valorObj.put("blEstado", estado);
                objValores2.put(posicionHijo, valorObj); // Actualiza el objeto en el array
                jsonSubObject.put("valores", objValores2); // Actualiza el array "valores" en el subobjeto


                JSONArray newArray = new JSONArray(); // Crea un nuevo JSONArray para añadir el subobjeto
                newArray.put(jsonSubObject); // Agrega el subobjeto al nuevo array

                jsonObject2Copy.put(key, newArray);
            }

            dataList.set(posicion, jsonObject2Copy);
            // This second pass recounts on the stored row, where the ticket is already updated. In
            // the 3-ticket example the count is now 0, so "estado" becomes true.
            validarTodos(posicion,posicionHijo,estado);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Repeats the ticket update and group-flag recount on the row already saved by
     * actualizarArrayHijo.
     */
    public static void validarTodos(int posicion, int posicionHijo, boolean estado){
        JSONObject jsonObject = dataList.get(posicion);
        boolean estadoTodo = estado;

        try {
            JSONObject jsonObject2Copy = new JSONObject(jsonObject.toString());
            Iterator<String> iterator = jsonObject2Copy.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object valObjeto = jsonObject2Copy.get(key); // El objeto que probablemente contiene la matriz
                JSONArray jsonArray = new JSONArray(valObjeto.toString()); // La matriz original
                JSONObject jsonSubObject = new JSONObject(); // Objeto que contendrá la lista de valores
                JSONArray objValores2 =  jsonArray.getJSONObject(0).getJSONArray("valores"); // Obtén el array "valores" del objeto actual
                JSONArray objValores3 =  jsonArray.getJSONObject(0).getJSONArray("valores"); // Obtén el array "valores" del objeto actual

                jsonSubObject.put("estado", estado);
                JSONArray objValores = jsonArray.getJSONObject(0).getJSONArray("valores"); // Obtén el array "valores" del objeto actual
                int falseNumber = 0;
                if(estado == true){
                    for (int j = 0; j < objValores3.length(); j++) {
                        JSONObject valorObj = objValores3.getJSONObject(j);
                        String name = valorObj.getString("blEstado");
                        Boolean blEstado = valorObj.getBoolean("blEstado");
                        if(blEstado == false){ falseNumber++;}
                    }
                    if(falseNumber>0){
                        estadoTodo = false;
                    }else{
                        estadoTodo = true;
                    }
                }
                jsonSubObject.put("estado", estadoTodo);
                JSONObject valorObj = objValores2.getJSONObject(posicionHijo);
                valorObj.put("blEstado", estado);
                objValores2.put(posicionHijo, valorObj); // Actualiza el objeto en el array
                jsonSubObject.put("valores", objValores2); // Actualiza el array "valores" en el subobjeto
                JSONArray newArray = new JSONArray(); // Crea un nuevo JSONArray para añadir el subobjeto
                newArray.put(jsonSubObject); // Agrega el subobjeto al nuevo array
                jsonObject2Copy.put(key, newArray);
            }
            dataList.set(posicion, jsonObject2Copy);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns "estado" from the last element of the key's array. It returns false when the array
     * is empty or the key is missing, because the JSONException is caught and only logged.
     */
    public static boolean checkTodos(int posicion, String key){
        JSONObject jsonObject = dataList.get(posicion);


        Boolean estado = false;

        try {
            JSONObject jsonObject2Copy = new JSONObject(jsonObject.toString());
            Object valObjeto = jsonObject2Copy.get(key); // El objeto que probablemente contiene la matriz
            JSONArray jsonArray = new JSONArray(valObjeto.toString()); // La matriz original


            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject valorObj = jsonArray.getJSONObject(j);
                estado = valorObj.getBoolean("estado");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return estado;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        TextView txtKey;
        CheckBox tvCheckTodos;
        private List<Integer> elementos;


        ViewHolder(View itemView) {
            super(itemView);
            txtKey = itemView.findViewById(R.id.tvRifaNombre);
            recyclerView = itemView.findViewById(R.id.rv_detalles_rifa);
            tvCheckTodos = itemView.findViewById(R.id.tvCheckTodos);
        }

        public void bind(JSONArray nestedArray, String key, int posicionPadre,Boolean status) throws JSONException {
            // A new child adapter is created on every bind, so its lstIdBoletas starts empty each
            // time.
            DetallesBoletasRifasVentaAdapter adapter = new DetallesBoletasRifasVentaAdapter(context, nestedArray, posicionPadre,dtDetallesRifasAdapter);



            // The checkbox is set before the listener is attached, and it uses a click listener,
            // so this programmatic change does not toggle anything.
            tvCheckTodos.setChecked(status);

            tvCheckTodos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the live position instead of the bound posicionPadre, so the click
                    // acts on the row's current index.
                    int posPadre = getAdapterPosition();
                    if (posPadre == RecyclerView.NO_POSITION) {
                        return;
                    }
                     // The new value is the negation of the stored group flag, not the checkbox's
                     // displayed state.
                     actualizarList(posPadre,!checkTodos(posPadre,key));
                     // Rebinding every row rebuilds each child adapter from the updated dataList.
                     notifyDataSetChanged();
                }
            });

            txtKey.setText(key);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));


        }


    }


}
