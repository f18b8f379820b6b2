/*
 * Serves the user API: it ties UserApiController to a response processor that logs each reply. For
 * user lookups it saves the returned users into the Me manager's cache and then publishes the
 * data. Errors are published with their code and message, and every success is published with -1
 * as the first argument.
 */
package co.midalor.sdk.internal;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;
import co.midalor.sdk.internal.net.action.v2.users.IUserApiResponseProcessor;
import co.midalor.sdk.internal.net.action.v2.users.UserApiController;
import co.midalor.sdk.internal.net.action.v2.users.pojo.CheckUserResponseEntity;
import co.midalor.sdk.internal.net.action.v2.users.pojo.GetUserByUuidResponseEntity;
import co.midalor.sdk.internal.net.action.v2.users.pojo.GetUsersByFieldResponseEntity;
import co.midalor.util.logger.RaveLog;

@SuppressWarnings({"unchecked", "unused", "WeakerAccess"})
public class RaveUserManager extends RaveBaseManager<IUserApiResponseProcessor, UserApiController>  {
    private static final String TAG = RaveUserManager.class.getSimpleName();

    @Override
    public Class<UserApiController> getApiController() {
        return UserApiController.class;
    }

    @Override
    public IUserApiResponseProcessor getResponseProcessor() {
        // Returns a new processor on each call; the processor keeps no state of its own.
        return new MyResponseProcessor();
    }
    protected RaveUserManager(RaveSessionMediator mediator) {
        super(mediator);
    }


    public class MyResponseProcessor implements IUserApiResponseProcessor {
        @Override
        public void Error(ErrorEntity _result) {
            RaveLog.i(TAG, "error:"+_result);
            // Assumes the error entity carries a nested error object with a code and a message.
            publishError(_result.getError().getCode(), _result.getError().getMessage());
        }

        @Override
        public void GetUsersByUuid(GetUserByUuidResponseEntity result) {
            RaveLog.i(TAG,"GetUsersByUUid:"+ result);
            // The user is cached before the result is published, so listeners can already read the
            // saved record.
            MidaLor.getManager().getMeManager().getCache().saveUserPartial(result.getData().getUser());
            publishOperationResult(-1, result.getData());
        }

        @Override
        public void GetUsersByField(GetUsersByFieldResponseEntity result) {
            RaveLog.i(TAG,"GetUsersByField:"+result);
            // Each returned user is saved partially; an empty list saves nothing but the data is
            // still published.
            for(User user:result.getData().getUsers()) {
                MidaLor.getManager().getMeManager().getCache().saveUserPartial(user);
            }
            publishOperationResult(-1, result.getData());

        }

        @Override
        public void CheckUser(CheckUserResponseEntity result) {
            RaveLog.i(TAG,"CheckUser:"+result);
            // Publishes only the user list and writes nothing to the cache.
            publishOperationResult(-1, result.getData().getUsers());
        }

    }
}
