/*
 * Event-bus message with an action name in flag1, an int argument in flage2, and optional object,
 * map and list payloads. Factory creates a message with flag1 and, optionally, flage2; payloads
 * are added afterwards through the setters.
 */
package com.telvolio.webapp.modes;

import java.util.ArrayList;
import java.util.Map;

/**
 * Generic bus message: flag1 names the action, flage2 carries an int argument, and object, mapData
 * and args carry the data.
 */
public class EventBusMessage {
    public String flag1;
    /**
     * Stays 0 when the message is built with factory(flag1) alone.
     */
    public int flage2;
    private Object object;
    private Map<String, String> mapData;
    private ArrayList<String> args;

    public EventBusMessage() {
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Map<String, String> getMapData() {
        return mapData;
    }

    public void setMapData(Map<String, String> mapData) {
        this.mapData = mapData;
    }

    public ArrayList<String> getArgs() {
        return args;
    }

    public void setArgs(ArrayList<String> args) {
        this.args = args;
    }

    public static class Factory {

        /**
         * All other fields stay at their defaults: null payloads and flage2 0.
         */
        public static EventBusMessage factory(String flag1) {
            EventBusMessage message = new EventBusMessage();
            message.flag1 = flag1;
            return message;
        }

        public static EventBusMessage factory(String flag1, int flage2) {
            EventBusMessage message = factory(flag1);
            message.flage2 = flage2;
            return message;
        }
    }
}
