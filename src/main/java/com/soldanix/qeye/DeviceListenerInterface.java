/*
 * Adds nothing of its own; device listeners are plain state-machine listeners under another type
 * name.
 */
package com.soldanix.qeye;

import com.soldanix.statemachine.StateMachineListenerInterface;

public interface DeviceListenerInterface extends StateMachineListenerInterface {

}
