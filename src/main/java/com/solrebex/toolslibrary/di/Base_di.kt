/*
 * Koin module wiring one shared HTTP client into a qualified Retrofit, which then builds the
 * FileApi singleton.
 */
package com.solrebex.toolslibrary.di

import com.solrebex.toolslibrary.net.FileApi
import com.solrebex.toolslibrary.net.NetManager
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit

val remoteModule = module {

    //http okhttpclient
    single { NetManager.client }

    //retrofit
    single(named("basiclib")){
        NetManager.getRetrofit("http://203.0.113.10:8980/edu/",get())
    }

    //间接注入
    single {
        // Fetched by the same qualifier it was registered under above.
        val retrofit:Retrofit  =get(named("basiclib"))
        retrofit.create(FileApi::class.java)
    }
}
