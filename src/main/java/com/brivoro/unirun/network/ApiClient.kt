/*
 * Builds one shared Retrofit client and the API proxies the app calls through it. init must run
 * before any API field or loadService is used. It sets up OkHttp with timeouts, body logging only
 * in debug builds, MyInterceptor and, when external storage is mounted, a 10 MiB disk cache. It
 * then creates Retrofit with Jackson conversion and RxJava2 call adapters against BASE_URL. The
 * singleton comes from a holder object that is read lazily.
 */
package com.brivoro.unirun.network

import android.content.Context
import android.os.Environment
import com.orhanobut.logger.Logger
import com.brivoro.unirun.AppBuildConfig
import com.brivoro.unirun.network.settings.MyInterceptor
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.jackson.JacksonConverterFactory

class ApiClient {

    private object holder {
        val INSTANCE = ApiClient()
    }

    private val TAG = ApiClient::class.java.simpleName
    private var retrofit: Retrofit? = null
    lateinit var userApi: UserApi
    lateinit var schoolApi: SchoolApi
    lateinit var clubService: ClubService
    lateinit var signInApi: SignInApi
    lateinit var vocalVerifyApi: VocalVerifyApi

    companion object {
        private var mInstance: ApiClient? = null
        //超时时间
        private var CONNECTION_TIME_OUT = 10
        private var READ_TIME_OUT = 10
        private var WRITE_TIME_OUT = 10
        //缓存大小
        private var CACHE_SIZE = 10 * 1024 * 1024L


        /**
         * Runs once when the companion loads, so debug builds already have 3-second timeouts
         * instead of 10 by the time init reads them.
         */
        init {
            if (AppBuildConfig.DEBUG) {
                CONNECTION_TIME_OUT = 3
                READ_TIME_OUT = 3
                WRITE_TIME_OUT = 3
            }
        }

        /**
         * by lazy reads holder.INSTANCE on first access, and the JVM initializes the holder object
         * only once.
         */
        val instance: ApiClient by lazy { holder.INSTANCE }
    }

    fun init(context: Context) {
        val builder: OkHttpClient.Builder = OkHttpClient().newBuilder()
        // The cache directory becomes external storage root, then BASE_DIRRECTORY, then
        // cache/http; mkdirs also creates any missing parent directories.
        val cacheFile = Environment.getExternalStorageDirectory().absolutePath + File.separator + AppBuildConfig.BASE_DIRRECTORY
        val cachePath = File(cacheFile + File.separator + "cache" + File.separator + "http")
        if (!cachePath.exists()) {
            cachePath.mkdirs()
        }

        Logger.v(TAG, "file path " + cachePath.absolutePath)
        builder.connectTimeout(CONNECTION_TIME_OUT.toLong(), TimeUnit.SECONDS)
                .readTimeout(READ_TIME_OUT.toLong(), TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIME_OUT.toLong(), TimeUnit.SECONDS)
                .addInterceptor(HttpLoggingInterceptor().setLevel(
                        if (AppBuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE))
                .addInterceptor(MyInterceptor())
        // The HTTP cache lives on external storage, so it is only added with that mounted; the
        // client and the API fields are built either way.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) builder.cache(Cache(cachePath, CACHE_SIZE))
        val client = builder.build()


        // The client passed here carries the timeouts, interceptors and optional cache above into
        // every proxy this Retrofit creates.
        retrofit = Retrofit.Builder()
                .baseUrl(AppBuildConfig.BASE_URL)
                .addConverterFactory(JacksonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build()

        // Each create returns a proxy whose methods turn the interface's annotations into HTTP
        // calls on that shared client.
        userApi = retrofit!!.create(UserApi::class.java)

        schoolApi = retrofit!!.create(SchoolApi::class.java)

        vocalVerifyApi = retrofit!!.create(VocalVerifyApi::class.java)

        this.clubService = retrofit!!.create(ClubService::class.java)

        this.signInApi = retrofit!!.create(SignInApi::class.java)
    }

    /**
     * Builds a proxy for any other annotated interface on the same client; retrofit stays null
     * until init runs, so calling this earlier throws a NullPointerException from the !! operator.
     */
    fun <T> loadService(service: Class<T>): T {
        return this.retrofit!!.create(service)
    }
}
