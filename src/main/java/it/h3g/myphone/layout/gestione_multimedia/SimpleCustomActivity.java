package it.h3g.myphone.layout.gestione_multimedia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.view.WindowManager;

import it.h3g.myphone.R;
import it.h3g.myphone.Utility;

/**
 * Base activity that runs four setup hooks in a fixed order from onCreate.
 */
public abstract class SimpleCustomActivity extends AppCompatActivity {

    /**
     * The wait of the last changeActivity with a timeout.
     */
    private Thread changeActivityThread;

    /**
     * 
     * Constructor 
     */
    public SimpleCustomActivity(){
        
    }

    /**
     * 
     * Default Creator
     */
    protected void onCreate(Bundle savedInstanceState) {
        // The hooks run after super.onCreate in this order; later hooks may rely on what earlier
        // ones set up.
        super.onCreate(savedInstanceState);
        createActivity();
        initializeUIObject();
        attachUIListener();
        loadUI();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (changeActivityThread != null) {
            changeActivityThread.interrupt();
        }
    }

    /**
     * 
     *  Rimuove la title bar dal dispositivo
     */
    protected void removeTitleBar(){
        Window window = getWindow();
       // add FLAG_FULLSCREEN  to hide the title bar
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    
    /**
     * 
     * @param homeButton = true se si vuole che la toolbar presenti il bottone home, false altrimenti
     */
    protected void attachToolbar(boolean homeButton){
    	final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    			  
    	if(toolbar != null){
	    	// An empty title keeps the toolbar text blank. The action bar title is turned off only
	    	// when the home button is requested.
	    	toolbar.setTitle("");
	    	setSupportActionBar(toolbar);
	    	
			if(homeButton == true && getSupportActionBar() != null){
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowTitleEnabled(false);
			}
    	}
    }
    
    /**
     * 
     * @param Activity a cui si vuole andare
     * @param timeout = numero di tempo (in millisecondi) da aspettare prima di finire l'activity
     */
    protected void changeActivity(Class<?> cls,int timeout){
    	Intent intent = new Intent(SimpleCustomActivity.this,cls);
    	// The wait runs on a separate thread so the UI thread is not blocked. finish and
    	// startActivity are then called from that thread after timeout milliseconds, unless this
    	// activity has finished or been destroyed meanwhile (onDestroy cuts the wait short).
    	changeActivityThread = new Thread(new ChangeActivityTimer(intent,timeout));
    	changeActivityThread.start();
    }
    
    /**
     * 
     * @param Activity a cui si vuole andare
     */
    protected void changeActivity(Class<?> cls){
    	Intent intent = new Intent(SimpleCustomActivity.this,cls);
    	// Finishing first removes this activity from the back stack before the next one starts.
    	this.finish();
    	startActivity(intent);
    }
    
    /**
     * 
     * @param Activity a cui si vuole andare
     * @param finish = true se si vuole che l'activity si finisca altrimenti false
     */
    protected void changeActivity(Class<?> cls,boolean finish){
    	Intent intent = new Intent(SimpleCustomActivity.this,cls);
    	if(finish){
    		this.finish();
    	}
    	startActivity(intent);
    }
    
    /**
     * 
     * @param String title = titolo da inserire nella toolbar
     */
    protected void changeToolbarTitle(String title){
    	final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    	
    	if(toolbar != null){
    		toolbar.setTitle(title);
    	}
    }
    
    /**
     * 
     * @param deriving ChangeActivityTimer from Runnable Class.
     * Classe primitiva per la gestione del cambio di activity con un tempo di attesa tra le due.
     */
    private class ChangeActivityTimer implements Runnable{
    	
    	private Intent intent; 
    	private int timeout;
    	
    	public ChangeActivityTimer(Intent intent,int timeout) {
    	    this.intent = intent;
    	    this.timeout = timeout;
    	  }

    	@Override
    	public void run() {
    		Utility.sleep(timeout);
    		if (isFinishing() || isDestroyed()) {
    			return;
    		}
    		SimpleCustomActivity.this.finish();
    		SimpleCustomActivity.this.startActivity(intent);
    		
    	}
    }
    
    /**
     * 
     * Creates the activity with the correct properties.
     */
    protected abstract void createActivity();
    
    /**
     * 
     * Initialilize the objects associated with UI
     */
    protected abstract void initializeUIObject();
    
    /**
     * 
     * Attach the listener for the UI objects
     */
    protected abstract void attachUIListener();
    
    /**
     * 
     * Load to the UI the values relative to the user
     */
    protected abstract void loadUI();

}
