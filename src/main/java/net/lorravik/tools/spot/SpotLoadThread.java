/*
 * Runs the manager's spot loading off the calling thread, using the manager's own context and
 * listener.
 */
package net.lorravik.tools.spot;

class SpotLoadThread extends Thread
{
    
    SpotLoadThread(SpotManager spotmanager)
    {
        super();
        this.manager =spotmanager;
    }
    
    @Override
    public void run()
    {
    	manager.loadSpots(manager.appContext, manager.loadListener);
    }
    
    final SpotManager manager;
}
