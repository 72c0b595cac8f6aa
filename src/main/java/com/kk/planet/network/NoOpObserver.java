package com.kk.planet.network;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Ignores every event. Subclasses override only the callbacks they need.
 */
public class NoOpObserver<T> implements Observer<T> {
  @Override public void onSubscribe(Disposable disposable) {

  }

  @Override public void onNext(T t) {

  }

  @Override public void onError(Throwable throwable) {

  }

  @Override public void onComplete() {

  }
}
