/*
 * Builds the JSON body of a chat completion request from a model name, a list of ChatMessage, a
 * streaming flag, a temperature and an optional tool list. toJsonString delegates to toJson, which
 * serializes each message through ChatMessage.toJson. Neither method declares JSONException,
 * because toJson rethrows it unchecked.
 */
package app.chat;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class ChatRequest {

    public String model;
    public List messages;
    public boolean stream;
    public double temperature;
    public List tools;


    public ChatRequest(String model, List messages, boolean stream, double temperature, List tools) {
        this.model = model;
        this.messages = messages;
        this.stream = stream;
        this.temperature = temperature;
        this.tools = tools;
    }


    public String toJsonString() {
        return toJson().toString();
    }


    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("model", model);
            json.put("stream", stream);
            json.put("temperature", temperature);
            JSONArray messagesArray = new JSONArray();
            // messages must be non-null and hold only ChatMessage elements. A null list throws
            // NullPointerException here, and any other element type throws ClassCastException.
            Iterator it = messages.iterator();
            while (it.hasNext()) {
                messagesArray.put(((ChatMessage) it.next()).toJson());
            }
            json.put("messages", messagesArray);
            if (tools != null && !tools.isEmpty()) {
                JSONArray toolsArray = new JSONArray();
                Iterator it2 = tools.iterator();
                if (it2.hasNext()) {
                    // 任何工具元素都会在此抛出 NullPointerException
                    java.util.Objects.requireNonNull(it2.next());
                    throw null;
                }
                json.put("tools", toolsArray);
            }
            return json;
        } catch (JSONException e) {
            // sneakyThrow never returns. Writing throw in front of the call only tells the
            // compiler that this branch ends, so toJson needs no return statement after the catch.
            throw sneakyThrow(e);
        }
    }


    @Override
    public String toString() {
        // tools is not included in the text, so two requests that differ only in their tools print
        // the same.
        return "ChatRequest{"
               + "model='" + model + "'"
               + ", messages=" + messages
               + ", stream=" + stream
               + ", temperature=" + temperature
               + '}';
    }


    // 原样抛出受检异常，不做包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
