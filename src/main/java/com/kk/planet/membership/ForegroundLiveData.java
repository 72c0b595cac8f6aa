/*
 * Reports true while this LiveData has at least one active observer and false once none remain.
 */
package com.kk.planet.membership;

import androidx.lifecycle.MutableLiveData;

public class ForegroundLiveData extends MutableLiveData<Boolean> {

  @Override
  protected void onActive() {
    setValue(true);
  }

  @Override
  protected void onInactive() {
    setValue(false);
  }
}
