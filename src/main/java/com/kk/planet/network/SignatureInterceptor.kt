/*
 * Rewrites every outgoing OkHttp request so its query string is replaced by one encrypted
 * parameter. The init block gathers device and app values into an immutable list once, when the
 * object is first used, and reuses them for every later request. For each request, encryptParams
 * adds the request's own query pairs to a copy of that list, strips them from the URL and encrypts
 * the joined text. intercept then adds the ciphertext as kkplanetchat and sets the authKey header
 * before proceeding.
 */
package com.kk.planet.network

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowManager
import com.kk.planet.MeetPlanetApp
import com.kk.planet.crypto.AesCrypto
import com.kk.planet.network.user.UserSession
import com.kk.planet.utils.BaseInfoHelper
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response
import java.util.ArrayList
import java.util.Collections
import java.util.Locale

object SignatureInterceptor : Interceptor {

    // Device and app parameters sent, encrypted, with every request
    private val commonParams: List<String>

    init {
        val context = MeetPlanetApp.getContext()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val dm = DisplayMetrics()
        display.getMetrics(dm)
        // A capacity of 19 matches the most pairs added below, a count reached only when op is
        // non-empty.
        val datas = ArrayList<String>(19)
        addParam("h", dm.heightPixels.toString(), datas)
        addParam("w", dm.widthPixels.toString(), datas)
        addParam("model", android.os.Build.MODEL, datas)
        addParam("vendor", android.os.Build.MANUFACTURER, datas)
        addParam("sdk", Build.VERSION.SDK_INT.toString(), datas)
        addParam("dpi", dm.densityDpi.toString(), datas)
        addParam("sv", 1044, datas)
        addParam("svn", 1044, datas)
        addParam("pkg", "com.kkplanet.chat", datas)
        addParam("v", 1044.toString(), datas)
        addParam("vn", "1.0.3", datas)

        val lc = BaseInfoHelper.getLc(context)
        addParam("lc", lc, datas)

        val tk = BaseInfoHelper.getToken(context)
        addParam("tk", tk, datas)

        val lang = Locale.getDefault().language
        addParam("lang", lang, datas)

        addParam("os", "android", datas)

        val locale = BaseInfoHelper.getLocale(context)
        addParam("locale", locale, datas)

        val ntt = BaseInfoHelper.getNetworkType(context)
        addParam("ntt", ntt, datas)

        val aid = RetrofitClient.getAndroidId(context)
        addParam("aid", aid, datas)

        val op = BaseInfoHelper.getOperator(context)
        // op is left out when empty instead of being sent as a bare op=.
        if (op.length > 0) {
            addParam("op", op, datas)
        }

        // Wrapping stops the shared list from being changed; encryptParams works on a per-request
        // copy.
        commonParams = Collections.unmodifiableList(datas)
    }

    /**
     * Keys and values are joined as key=value with no URL encoding, so an & or = inside a value
     * passes into the plain text unchanged.
     */
    private fun addParam(key: Any, value: Any, datas: MutableList<String>) {
        datas.add("$key=$value")
    }

    private fun encryptParams(request: HttpUrl): EncryptResult {
        val builder = request.newBuilder()
        val allParams = commonParams.toMutableList()
        // Only the first value of a repeated name is kept, and a name with no value becomes
        // key=null. Request pairs follow the common ones, so ?uid=5 yields h=…&w=…&…&uid=5.
        for (key in request.queryParameterNames()) {
            val param = "$key=${request.queryParameter(key)}"
            allParams.add(param)
            builder.removeAllQueryParameters(key)
        }

        val plainText = TextUtils.join("&", allParams)
        // The whole joined string is encrypted as one value; the URL left in builder no longer has
        // any query parameters.
        val encryptedParams = AesCrypto.instance.encrypt(plainText)

        return EncryptResult(encryptedParams, builder)
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val encryptResult = encryptParams(request.url())
        val builder = encryptResult.builder
        builder.addQueryParameter(
            "kkplanetchat",
            encryptResult.encryptedParams
        )
        val newRequest = builder.build()
        val requestBuilder = request.newBuilder()
        // header() replaces any authKey the request already carries, while the method and body are
        // kept from the original request.
        requestBuilder.header("authKey", UserSession.getAuthKey())
        requestBuilder.url(newRequest)
        return chain.proceed(requestBuilder.build())
    }

    /**
     * Pairs the ciphertext with the URL builder whose original query parameters have been removed.
     */
    private data class EncryptResult(val encryptedParams: String, val builder: HttpUrl.Builder)
}
