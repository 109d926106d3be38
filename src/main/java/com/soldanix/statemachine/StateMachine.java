/*
 * Keeps named state values in a map and notifies listeners registered for each key when a value
 * changes. setStateMachineValue stores the value and, if the key has listeners, posts the key to
 * handler. handleMessage later reads the current value and calls each listener in turn.
 * Notification is therefore asynchronous and runs on the thread whose Looper the handler bound to
 * when this object was built. addListener creates the listener lists, and they stay in the map
 * even when emptied.
 */
package com.soldanix.statemachine;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.soldanix.base.util.O;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class StateMachine {
    //建立一个状态机 数据结构为 Hashmap 集合
    private HashMap<String,Object> m_stateMap;
    //状态机监听对象
    private HashMap<String,Object> m_listenerMap;

    //数据发生改变，需要通知的方法标志
    private final int H_FIRE_LISTENER=1;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                 case H_FIRE_LISTENER:
                         String key = (String) msg.obj;
                         // The value is read when the message is delivered, not when it is posted.
                         // Setting a key to 1 and then 2 before the handler runs posts two
                         // messages, and both deliver 2.
                         Object value = m_stateMap.get(key);
                         // The list always exists here, because messages are only sent for keys
                         // present in the listener map.
                         // A copy, so a listener that removes itself does not cause the next one
                         // to be skipped.
                         ArrayList<StateMachineListenerInterface> listeners = new ArrayList<StateMachineListenerInterface>((ArrayList<StateMachineListenerInterface>) m_listenerMap.get(key));

                         for(int i=0;i<listeners.size();i++){
                             StateMachineListenerInterface ls = listeners.get(i);
                             // If a listener throws, the rest of this loop is skipped and the
                             // exception leaves handleMessage.
                             ls.onStateMachineChanged(key, value);
                         }
                     break;
            }
        };
    };



    public StateMachine(){
         m_stateMap = new HashMap<String, Object>();
         m_listenerMap = new HashMap<String, Object>();
    }

    /**
     * 一个StateFlag仅能有一个state
     * 一个StateFlag可以由多个监听事件
     */

    /**
     * 状态机中的数据发生改变，需要接口监听(需要一个触发监听事件)
     * @param key   数据标志
     * @param value 数据对象
     */
    public void setStateMachineValue(String key, Object value){
        // key must not be null, because a null key throws NullPointerException here.
        if(key.equals("STATE_SDCARD")){
            O.o("key ---- "+key);
        }
        if (m_stateMap.containsKey(key)) {
            Object oldValue = m_stateMap.get(key);
            // This compares references, so two distinct but equal String objects count as a change
            // and fire listeners, while storing the same object again does nothing.
            if (value == oldValue)
                return;
        }
        O.o("key -- "+key+" ---   "+m_stateMap.containsKey("STATE_SDCARD"));
        // A key not yet in the map is always stored, even with a null value.
        m_stateMap.put(key, value);
        // Keys without listeners are stored silently. A key whose listeners were all removed still
        // posts a message, which then reaches an empty list.
        if (m_listenerMap.containsKey(key)) {
            Message msg = new Message();
            msg.what = H_FIRE_LISTENER;
            msg.obj = key;
            handler.sendMessage(msg);
        }
    }

    /**
     * 根据stateflag获取状态机中的值
     * @param stateFlag
     * @return
     */
    public Object getStateValue(String stateFlag){
        // A missing key and a key stored with null both return null.
        if(m_stateMap.containsKey(stateFlag)){
            return m_stateMap.get(stateFlag);
        }else
            return null;
    }

    /**
     * 返回状态机中数据数量
     * @return
     */
    public int getCount(){
        return m_stateMap.size();
    }

    //向状态机添加一个状态State
    public void addState(String key,Object defaultValue){
        // This behaves exactly like setStateMachineValue, so adding an existing key replaces its
        // value and notifies its listeners.
        setStateMachineValue(key, defaultValue);
    }

    //向状态机添加一个状态机改变监听
    public void addListener(String key,StateMachineListenerInterface listener){
        ArrayList<StateMachineListenerInterface> listeners;
        if(m_listenerMap.containsKey(key)){
            listeners = (ArrayList<StateMachineListenerInterface>) m_listenerMap.get(key);
        }else{
            listeners = new ArrayList<StateMachineListenerInterface>();
            m_listenerMap.put(key,listeners);
        }

        // contains compares with equals, so registering the same listener twice for one key still
        // calls it only once per change.
        if(!listeners.contains(listener)){
            listeners.add(listener);
        }
    }

    //删除状态机改变监听
    public void removeListener(StateMachineListenerInterface listener){
        Set keySet = m_listenerMap.keySet();
        // The listener is removed from every key's list, but the lists and their keys stay in the
        // map.
        for (Object key : keySet) {
            ArrayList<StateMachineListenerInterface> listeners = (ArrayList<StateMachineListenerInterface>) m_listenerMap.get(key);
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }

    }
    // 如果要单独移除单个监听
    public void removeListener(String key,StateMachineListenerInterface listener){
        ArrayList<StateMachineListenerInterface> listeners = (ArrayList<StateMachineListenerInterface>) m_listenerMap.get(key);
        // A key with no list is ignored.
        if (listeners != null && listeners.contains(listener)){
            listeners.remove(listener);
        }
    }

}
