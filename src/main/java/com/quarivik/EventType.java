package com.quarivik;

/**
 * The kind of an Event returned by EventHandler.getEvent. Event.getData holds its JSON payload.
 */
public enum EventType
{
    /** A wireless device was seen while scanning. */
    kScanEvent,
    /** The SDK became active and is ready for use. */
    kActiveEvent,
    /** The connection state of a CommunicationAdaptor changed ("ConnectionState"). */
    kConnectionEvent,
    /** The current memory of a device changed. */
    kMemoryEvent,
    /** The battery level of a device changed. */
    kBatteryEvent,
    /** The volume of a device changed. */
    kVolumeEvent
}
