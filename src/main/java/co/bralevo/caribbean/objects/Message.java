/*
 * Represents one message record, built either empty or from a JSONObject, with string fields for
 * id, date, hour, subject, description, sender details, answer, read state and chat, plus
 * sbIdFather and a list of Message objects. The JSON constructor copies twelve keyed values into
 * the string fields. sbIdFather and lsMensajes are never read from JSON and change only through
 * their setters. Serializable lets instances, including a nested list of them, be written through
 * Java serialization.
 */
package co.bralevo.caribbean.objects;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class Message implements Serializable
{
    private String sbIdMessage;
    private String sbDate;
    private String sbHour;
    private String sbSubject;
    private String sbDescription;
    private String sbSenderMessage;
    private String sbSender;
    private String sbPointSale;
    private String sbBusinessName;
    private String sbAnswer;
    private String sbRead;
    private String sbChat;
    private String sbIdFather;
    private ArrayList<Message> lsMensajes;



    public Message()
    {

    }

    /**
     * Reads each key with getString, which throws when a key is missing and coerces non-string
     * values such as numbers to text. All reads share one try, so the first failure stops the
     * rest. For example, if DESCRIPTION_MESSAGE is absent, id, subject, date and hour are filled,
     * while the description and the seven fields after it stay null.
     */
    public Message(JSONObject jsonMessage){
        try {
            this.sbIdMessage = jsonMessage.getString("ID_MESSAGE");
            this.sbSubject = jsonMessage.getString("SUBJECT");
            this.sbDate = jsonMessage.getString("DATE");
            this.sbHour = jsonMessage.getString("HOUR");
            this.sbDescription = jsonMessage.getString("DESCRIPTION_MESSAGE");
            this.sbSenderMessage = jsonMessage.getString("SENDER_MESSAGE");
            this.sbSender = jsonMessage.getString("SENDER");
            this.sbPointSale = jsonMessage.getString("POINT_SALE");
            this.sbBusinessName = jsonMessage.getString("BUSINESS_NAME");
            this.sbAnswer = jsonMessage.getString("ANSWER");
            this.sbRead = jsonMessage.getString("READ");
            // The chat value comes from the IDCHAT key, not from a key named after the field.
            this.sbChat = jsonMessage.getString("IDCHAT");
        }
        catch (Exception e)
        {
            Log.e("TAGMESSAGE", e.getMessage());
        }

    }

    public String getIdMessage() {
        return sbIdMessage;
    }

    public void setIdMessage(String sbIdMessage) {
        this.sbIdMessage = sbIdMessage;
    }

    public String getDate() {
        return sbDate;
    }

    public void setDate(String sbDate) {
        this.sbDate = sbDate;
    }

    public String getHour() {
        return sbHour;
    }

    public void setHour(String sbHour) {
        this.sbHour = sbHour;
    }

    public String getSubject() {
        return sbSubject;
    }

    public void setSubject(String sbSubject) {
        this.sbSubject = sbSubject;
    }

    public String getDescription() {
        return sbDescription;
    }

    public void setDescription(String sbDescription) {
        this.sbDescription = sbDescription;
    }

    public String getSenderMessage() {
        return sbSenderMessage;
    }

    public void setSenderMessage(String sbSenderMessage) {
        this.sbSenderMessage = sbSenderMessage;
    }

    public String getSender() {
        return sbSender;
    }

    public void setSender(String sbSender) {
        this.sbSender = sbSender;
    }

    public String getPointSale() {
        return sbPointSale;
    }

    public void setPointSale(String sbPointSale) {
        this.sbPointSale = sbPointSale;
    }

    public String getBusinessName() {
        return sbBusinessName;
    }

    public void setBusinessName(String sbBusinessName) {
        this.sbBusinessName = sbBusinessName;
    }

    public String getAnswer() {
        return sbAnswer;
    }

    public void setAnswer(String sbAnswer) {
        this.sbAnswer = sbAnswer;
    }

    public String getRead() {
        return sbRead;
    }

    public void setRead(String sbRead) {
        this.sbRead = sbRead;
    }

    public String getChat() {
        return sbChat;
    }

    public void setChat(String sbChat) {
        this.sbChat = sbChat;
    }

    public ArrayList<Message> getLsMensajes() {
        return lsMensajes;
    }

    public void setLsMensajes(ArrayList<Message> lsMensajes) {
        this.lsMensajes = lsMensajes;
    }

    public String getIdFather() {
        return sbIdFather;
    }

    public void setIdFather(String sbIdFather) {
        this.sbIdFather = sbIdFather;
    }
}
