/*
 * Server-wide statics: a shared mutex and a typed accessor for the model.
 */
package art.servers.rtzserver;

import art.library.utils.synchro.Mutex;

public class Shared extends art.servers.Shared
{
    public static Mutex mutex = new Mutex();

    public static Model getModel()
    {
        // Casts the inherited model field to this server's Model.
        return (Model)model;
    }
}
