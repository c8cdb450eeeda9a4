/*
 * Callbacks the talker fires on connection changes and on status or realtime updates.
 */
package art.servers.rtzserver.controller.RTZ32;

public abstract class RTZ32_Talker_Listener
{
	
	public abstract void connected();
	public abstract void disconnected();
	public abstract void statusUpdate();
	public abstract void realtimeUpdate();
	
}
