package co.midalor.sdk.internal.net.action.v2.pojo;

/**
 * A server answer: its "data" member, as the type the response carries.
 */
public class BaseResponseEntity<T> {

    private T data;

    public BaseResponseEntity() {
    }

    public BaseResponseEntity(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
