/*
 * Stand-in for JSR-82's javax.bluetooth.DeviceClass (no radio stack here): the class of a device
 * found by an inquiry. Nothing reads it.
 */
package javax.bluetooth;

/**
 * Unlike JSR-82's DeviceClass, this one has no constructor taking a record and no major, minor or
 * service class getters.
 */
public class DeviceClass {
}
