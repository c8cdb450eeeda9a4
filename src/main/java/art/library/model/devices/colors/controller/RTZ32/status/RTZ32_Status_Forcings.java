package art.library.model.devices.colors.controller.RTZ32.status;

/**
 * Values forced by the server; null when not forced.
 */
public class RTZ32_Status_Forcings extends RTZ32_Status_Values
{
}
