package co.midalor.sdk.internal.net.action.v2.pojo;

/**
 * Every result processor receives the errors of its controller's requests.
 */
public interface IBaseResponseProcessor {
    public void Error(ErrorEntity errorEntity);
}
