/*
 * Covers a response that lands on the incoming stream before the send returns. The fake wrapper's
 * listener pushes a NeutronResponse with the exchange's correlation id from inside addExchange
 * itself. The executor runs tasks on the calling thread, so the whole exchange is synchronous, and
 * the caller sees the answer only if it was already listening before sending.
 */
package com.cybetec.neutron;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.cybetec.neutron.message.objects.TabIdentifier;
import com.cybetec.neutron.networking.NeutronResponse;
import com.cybetec.neutron.networking.WebSocketCallWrapper;
import com.cybetec.neutron.networking.WebSocketExchangeListener;
import com.cybetec.neutron.networking.exchanges.CancelTabExchange;
import com.cybetec.neutron.networking.exchanges.Exchange;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import rx.subjects.PublishSubject;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NeutronServiceTest {

    @Test
    public void aResponseThatComesAsSoonAsTheExchangeIsSentReachesTheCaller() {
        // PublishSubject hands each item only to its current subscribers, with no replay, so a
        // late subscriber misses the answer.
        final PublishSubject<Object> inStream = PublishSubject.create();
        final Logger logger = new Logger() {
            @Override public void log(Throwable throwable) { }
        };
        // a server that answers at once: the response is on the stream before the send returns
        WebSocketCallWrapper answersAtOnce = new WebSocketCallWrapper(null, inStream, new Gson(), logger) {
            @Override public WebSocketExchangeListener open(Request request) {
                return new WebSocketExchangeListener(inStream, new Gson(), logger, null, null) {
                    @Override public void addExchange(Exchange exchange) {
                        // The correlation id ties the response to the exchange; true is the value
                        // the caller receives.
                        inStream.onNext(new NeutronResponse(exchange.getMessage().getMetadata().getCorrelationId(), true));
                    }
                };
            }
        };
        // Runs each task at once on the calling thread, so no other thread can delay the
        // subscription.
        Executor now = new Executor() {
            @Override public void execute(Runnable task) { task.run(); }
        };
        NeutronService service = new NeutronService(answersAtOnce, inStream, now, logger);
        service.connect(new Request.Builder().url("https://neutron.example/user").build());
        Exchange cancel = new CancelTabExchange(RuntimeEnvironment.getApplication(), new TabIdentifier(), "103", null, new Gson());
        // The 2-second timeout turns a missed response into an error thrown by first() instead of
        // a hang.
        assertEquals(true, service.messages(Arrays.<Exchange>asList(cancel)).timeout(2, TimeUnit.SECONDS).toBlocking().first());
    }
}
