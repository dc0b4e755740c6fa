package com.pritavex.utilities;

import android.app.Application;

import java.io.Serializable;

/**
 * This class defines an object to send to a service listener
 * to complete the TUSDK initialization process for device support
 * compatible with the TURun method.
 *
 */
public class TUInitialization_Object implements Serializable{

	/**
	 * Change this when fields change incompatibly, or previously serialized objects fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private Application app = null;
	private boolean fromService = false;
	private boolean fromCreate = false;
	/**
	 * This starts false and changes only through setWasSuccessFull; it is not a constructor
	 * parameter.
	 */
	private boolean success = false;
	private boolean shouldBroadcast = false;
	/**
	 * The deployment keys
	 */
	private String dKey = null;
	/**
	 * The key for the initialization intent service.
	 */
	private String key = null;
	
	private String referrer = null;
	
	/**
	 * Initializes the TUInitialization object with the relevant
	 * fields once the Application Creates a Context.
	 * @param appy
	 * 	the application that is passed via the onCreate method
	 * @param depKey
	 * 	the deployment key to initialize with
	 * @param key
	 * 	the key used to run the TURun Method. Used to
	 * 	differentiate between multiple services for the same
	 * 	application.
	 * @param serviceIntegration
	 * 	whether or not the user is Integrating the
	 * 	TUIntentService. This is an optional
	 * 	Setting for the method.
	 * @param fromCreate
	 * 	whether the object is from the onCreate (TUInitialize)
	 * 	Service or custom implementation (i.e. TUIntentService)
	 * @param shouldBroadcast
	 * 	whether the success or failure of the initialization
	 * 	should be broadcasted
	 * @param referrer
	 * 	the referrer to initialize with
	 */
	public TUInitialization_Object(
			Application appy, 
			String depKey, 
			String key,  
			boolean serviceIntegration,
			boolean fromCreate, 
			boolean shouldBroadcast,
			String referrer){
		app = appy;
		this.dKey = depKey;
		this.key = key;
		// serviceIntegration is stored as fromService and read back through getIfFromService.
		this.fromService = serviceIntegration;
		this.fromCreate = fromCreate;
		this.shouldBroadcast = shouldBroadcast;
		this.referrer = referrer;
	}
	
	public Application getApplication(){
		return app;
	}
	
	public String getDeploymentKey(){
		return dKey;
	}
	/**
	 * Set the Deployment Key in the TUInitialization_Object
	 * to this value
	 * @param key
	 * 	the deployment key.
	 */
	public void setDepKey(String key){
		// The deployment key and key can be replaced after construction, so holders of this object
		// may see them change.
		dKey = key;
	}
	
	public String getKey(){
		return key;
	}
	
	public void setKey(String key){
		this.key = key;
	}
	
	/**
	 * The primitive is boxed, so this never returns null.
	 */
	public Boolean wasSuccessFull(){
		return success;
	}
	
	public void setWasSuccessFull(Boolean successful){
		// Passing null unboxes and throws NullPointerException.
		this.success = successful;
	}
	
	/**
	 * Returns true if the method was called from the TUIntentService.
	 * False otherwise.
	 */
	public boolean getIfFromService(){
		return this.fromService;
	}
	
	/**
	 * Returns if the activation was called from the Application 
	 * onCreate method or not.
	 */
	public boolean isFromCreate(){
		return this.fromCreate;
	}
	
	/**
	 * Returns true if a broadcast should occur for success or failure.
	 * @return should a broadcast be sent for this event.
	 */
	public boolean shouldBroadcast(){
		return this.shouldBroadcast;
	}

	public String getReferrer() {
		return referrer;
	}
}
