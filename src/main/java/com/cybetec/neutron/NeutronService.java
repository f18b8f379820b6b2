package com.cybetec.neutron;

import com.crashlytics.android.Crashlytics;
import com.squareup.okhttp.Request;
import com.cybetec.neutron.exceptions.NeutronWebsocketNotConnectedException;
import com.cybetec.neutron.networking.NeutronResponse;
import com.cybetec.neutron.networking.WebSocketCallWrapper;
import com.cybetec.neutron.networking.WebSocketExchangeListener;
import com.cybetec.neutron.networking.exchanges.Exchange;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * This class is responsible for taking exchanges as input, pushing them onto the WebSocketCallWrapper,
 * and listening for the response messages that come back from the Neutron endpoint.
 */
public class NeutronService {

    /**
     * Assigned on the executor thread by connect. It stays null until the first open has run.
     */
    private WebSocketExchangeListener webSocketExchangeListener;
    private final WebSocketCallWrapper webSocketCallWrapper;
    private final PublishSubject<?> inStream;
    private final Executor executor;
    private final Logger logger;
    /**
     * The last request passed to connect. reconnect does nothing while it is null.
     */
    private Request request;

    public NeutronService(WebSocketCallWrapper webSocketCallWrapper, PublishSubject<?> inStream,
                          Executor executor, Logger logger) {
        this.webSocketCallWrapper = webSocketCallWrapper;
        this.inStream = inStream;
        this.executor = executor;
        this.logger = logger;
        // A "not connected" exception on the stream triggers a reconnect.
        inStream.ofType(NeutronWebsocketNotConnectedException.class)
                .retry(15)
                .observeOn(Schedulers.io())
                .lift(new Observable.Operator<Object, NeutronWebsocketNotConnectedException>() {
                    @Override
                    public Subscriber<? super NeutronWebsocketNotConnectedException> call(final Subscriber<? super Object> child) {
                        return new Subscriber<NeutronWebsocketNotConnectedException>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(NeutronWebsocketNotConnectedException response) {
                                // Passes each not-connected exception on as onNext to the
                                // subscriber below, which is what triggers reconnect.
                                child.onNext(response);
                            }
                        };
                    }
                })
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Runs on the io scheduler because of observeOn above.
                        reconnect();
                    }

                    @Override
                    public void onNext(Object o) {
                        // Runs on the io scheduler because of observeOn above.
                        reconnect();
                    }
                });
    }

    /**
     * Reuses the last request, so it is a no-op until connect has been called once.
     */
    private void reconnect() {
        if (request != null) {
            connect(request);
        }
    }

    /**
     * Establishes a new webSocket connection.
     *
     * @param request The request for the websocket endpoint.
     */
    public void connect(final Request request) {
        // Stored before the open is queued, so a reconnect reuses this request even if the open
        // has not run yet.
        this.request = request;
        // The open runs on the single-thread executor, so it is ordered before any send task
        // queued later by messages.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                webSocketExchangeListener = webSocketCallWrapper.open(request);
            }
        });
    }

    /**
     * Use this method to push exchanges onto the websocket connection.
     *
     * @param exchanges The exchanges to send.
     * @return an observable of the data from the responses to the supplied exchanges.
     */
    public Observable<?> messages(final List<Exchange> exchanges) {

        // If nothing is open once the queued tasks have run, open the last request first. Because
        // the executor is single-threaded, that open runs before the send task below.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (webSocketExchangeListener == null && request != null) {
                    webSocketExchangeListener = webSocketCallWrapper.open(request);
                }
            }
        });

        // First we add the exchanges to the existing websocket connection, once the caller listens
        // for the responses (a response that came before would be lost to it).
        final Observable<NeutronResponse> responses = inStream.ofType(NeutronResponse.class);
        final Runnable send = new Runnable() {
            @Override
            public void run() {
                // Still null if connect was never called. The exchanges are then dropped and
                // reported to the logger.
                if (webSocketExchangeListener == null) {
                    logger.log(new IllegalStateException("Messages were not sent because connect never happened."));
                } else {
                    for (Exchange exchange : exchanges) {
                        webSocketExchangeListener.addExchange(exchange);
                    }
                }
            }
        };

        // Then we return an observable that only emits the responses corresponding to the supplied exchanges.
        // On a timeout the pending exchanges are cleared and the connection is reopened.
        return Observable.unsafeCreate(new Observable.OnSubscribe<NeutronResponse>() {
                    @Override
                    public void call(Subscriber<? super NeutronResponse> subscriber) {
                        responses.unsafeSubscribe(subscriber);
                        executor.execute(send);
                    }
                })
                .timeout(20, TimeUnit.SECONDS)
                .lift(new Observable.Operator<Object, NeutronResponse>() {
                    @Override
                    public Subscriber<? super NeutronResponse> call(final Subscriber<? super Object> child) {
                        return new Subscriber<NeutronResponse>() {

                            // Completion of the shared stream is not forwarded; the caller's
                            // stream ends only through an error or an unsubscribe.
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable throwable) {
                                // The timeout applies to the gap between any NeutronResponse,
                                // whatever its correlation id. Twenty seconds with none clears the
                                // pending exchanges and reopens the last request before the error
                                // reaches the caller.
                                if (throwable instanceof TimeoutException) {
                                    if (webSocketExchangeListener != null) {
                                        webSocketExchangeListener.clearExchanges();
                                    } else {
                                        Crashlytics.logException(throwable);
                                    }

                                    reconnect();
                                }

                                // Errors other than a timeout pass through unchanged.
                                if (!child.isUnsubscribed()) {
                                    child.onError(throwable);
                                }
                            }

                            @Override
                            public void onNext(NeutronResponse neutronResponse) {
                                // Responses for other callers' exchanges on the shared stream are
                                // ignored.
                                if (!child.isUnsubscribed() && isRelevantResponse(neutronResponse)) {
                                    propagateResponse(neutronResponse);
                                }
                            }

                            private void propagateResponse(NeutronResponse neutronResponse) {
                                // An error response reaches the caller as onError and ends its
                                // stream.
                                if (neutronResponse.isError()) {
                                    child.onError(neutronResponse.asNeutronError());
                                } else {
                                    child.onNext(neutronResponse.getData());
                                }
                            }

                            // Matches when the response's correlation id equals that of any
                            // exchange in this call. The response id must be non-null, since
                            // equals is called on it.
                            private boolean isRelevantResponse(NeutronResponse neutronResponse) {

                                boolean isRelevant = false;

                                for (Exchange exchange : exchanges) {
                                    if (neutronResponse.getCorrelationId().equals(exchange.getCorrelationId())) {
                                        isRelevant = true;
                                        break;
                                    }
                                }

                                return isRelevant;
                            }
                        };
                    }
                });

    }
}
