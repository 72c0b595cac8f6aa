/*
 * Exposes the repository's cached product LiveData to OldUserRepurchaseDialog; it holds no state,
 * so every call goes to the current singleton.
 */
package com.kk.planet.payment.popup.dialog;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.kk.planet.network.Resource;
import com.kk.planet.network.model.ChargeProduct;

import java.util.List;

public class RepurchaseViewModel extends ViewModel {
    public LiveData<Resource<List<ChargeProduct>>> getProducts() {
        return RepurchaseRepository.getInstance().getProducts();
    }
}
