package co.midalor.sdk.internal;

public interface IOperationManager {

    /**
     * Receives either a result with its operation code, or an error code and message.
     */
    public interface IOperationCallback {

	/**
	 * callback interface for operation manager.
	 * 
	 * @param operationCode
	 * @param resultData
	 */

	public void publishResult(int operationCode, Object resultData);

	/**
	 * callback interface for error.
	 * 
	 * @param errorCode
	 * @param errorMsg
	 */
	public void error(int errorCode, String errorMsg);

    }
}
