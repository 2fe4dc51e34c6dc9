/*
 * Keeps a static list of registry instances paired with its own ReentrantLock, and for each
 * registry an item list paired with a second ReentrantLock.
 */
package app.registry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class ObjectRegistry
{
    static List<ObjectRegistry> instances = new ArrayList<ObjectRegistry>();
    static ReentrantLock instancesLock = new ReentrantLock();

    List<Object> items = new ArrayList<Object>();
    ReentrantLock lock = new ReentrantLock();

    public ObjectRegistry(String name)
    {

    }

    public void register(Object item, String groupName)
    {

    }

    public static void reset()
    {

    }
}
