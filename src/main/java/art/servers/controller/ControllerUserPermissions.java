/*
 * Thread type with no behaviour beyond the base exit flag.
 */
package art.servers.controller;

public class ControllerUserPermissions extends Controller
{
}
