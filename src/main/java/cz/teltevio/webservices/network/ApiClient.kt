package cz.teltevio.webservices.network

import com.fasterxml.jackson.dataformat.xml.XmlMapper
import cz.teltevio.webservices.di.SoapTimeoutSettings
import cz.teltevio.webservices.di.TimeoutSettings
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.jackson.JacksonConverterFactory
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton

/**
 * Retrofit API client with runtime timeout configuration.
 * Creates Retrofit services with a call-specific OkHttpClient based on the current timeout settings.
 */
@Singleton
class ApiClient @Inject constructor(
    private val baseOkHttpClient: OkHttpClient,
    private val timeoutSettingsProvider: Provider<TimeoutSettings>,
    private val soapTimeoutSettingsProvider: Provider<SoapTimeoutSettings>,
    private val xmlMapper: XmlMapper
) {

    /**
     * Creates a call-specific OkHttpClient with timeouts from TimeoutSettings.
     * - Connect timeout: from connectTimeoutSeconds
     * - Read timeout: from readTimeoutSeconds
     * - Write timeout: from writeTimeoutSeconds
     */
    private fun createCallSpecificClient(): OkHttpClient {
        // Settings are read on every call, so later changes reach services created afterwards but
        // not existing ones.
        val timeoutSettings = timeoutSettingsProvider.get()
        
        // newBuilder shares the base client's connection pool and interceptors, overriding only
        // the timeouts.
        return baseOkHttpClient.newBuilder()
            .connectTimeout(timeoutSettings.connectTimeoutSeconds, TimeUnit.SECONDS)
            .readTimeout(timeoutSettings.readTimeoutSeconds, TimeUnit.SECONDS)
            .writeTimeout(timeoutSettings.writeTimeoutSeconds, TimeUnit.SECONDS)
            .build()
    }
    
    /**
     * Creates a call-specific OkHttpClient for SOAP services.
     * - Connect timeout: from timeoutSettings.connectTimeoutSeconds
     * - Read timeout: from soapTimeoutSettings.readTimeoutSeconds
     * - Write timeout: from soapTimeoutSettings.writeTimeoutSeconds
     */
    private fun createSoapSpecificClient(): OkHttpClient {
        // Connect timeout stays shared with REST calls; only read and write use the SOAP values.
        val timeoutSettings = timeoutSettingsProvider.get()
        val soapSettings = soapTimeoutSettingsProvider.get()
        
        return baseOkHttpClient.newBuilder()
            .connectTimeout(timeoutSettings.connectTimeoutSeconds, TimeUnit.SECONDS)
            .readTimeout(soapSettings.readTimeoutSeconds, TimeUnit.SECONDS)
            .writeTimeout(soapSettings.writeTimeoutSeconds, TimeUnit.SECONDS)
            .build()
    }

    // JSON REST helper: uses Gson converter
    fun <T> createRestService(baseUrl: String, serviceClass: Class<T>): T {
        // Every service gets its own client snapshot of the timeouts at creation time.
        val callSpecificClient = createCallSpecificClient()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(callSpecificClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(serviceClass)
    }

    // SOAP helper: Jackson XML converter with SOAP timeout configuration
    fun <T> createSoapService(baseUrl: String, serviceClass: Class<T>): T {
        val soapSpecificClient = createSoapSpecificClient()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(soapSpecificClient)
            .addConverterFactory(JacksonConverterFactory.create(xmlMapper))
            .build()
            .create(serviceClass)
    }
}
