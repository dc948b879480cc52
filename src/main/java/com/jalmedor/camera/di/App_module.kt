/*
 * Registers Koin singletons: a Retrofit qualified "app" and the Api service it creates; moduleList
 * exposes them.
 */
package com.jalmedor.camera.di

import com.jalmedor.camera.App
import com.jalmedor.camera.net.Api
import com.solrebex.toolslibrary.net.NetManager
import okhttp3.OkHttpClient
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit

val http_module = module {
    single(named("app")) { NetManager.getRetrofit(App.HTTP_URL, get<OkHttpClient>()) }
    single {
        // Qualifier must match the named Retrofit single above.
        get<Retrofit>(named("app")).create(Api::class.java)
    }
}

val moduleList = listOf(http_module)
