/*
 * A callback that receives a changed state key and its current value.
 */
package com.soldanix.statemachine;

public interface StateMachineListenerInterface {
    public void onStateMachineChanged(String key,Object value);
}
