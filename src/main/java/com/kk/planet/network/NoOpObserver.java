package com.kk.planet.network;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Ignores every event. Subclasses override only the callbacks they need: onNext/onError, or
 * their forms onSuccess/onFailure.
 */
public class NoOpObserver<T> implements Observer<T> {
  @Override public void onSubscribe(Disposable disposable) {

  }

  @Override public void onNext(T t) {
    onSuccess(t);
  }

  @Override public void onError(Throwable throwable) {
    onFailure(throwable);
  }

  public void onSuccess(T t) {
  }

  public void onFailure(Throwable e) {
  }

  @Override public void onComplete() {

  }
}
