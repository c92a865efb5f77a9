package cz.teltevio.webservices.di

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.dataformat.xml.XmlMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import cz.teltevio.webservices.auth.NtlmAuthenticator
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import okhttp3.OkHttpClient
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /**
     * The one client every service derives from; ApiClient adds the timeouts per call.
     */
    @Provides
    @Singleton
    fun provideBaseOkHttpClient(ntlmAuthenticator: NtlmAuthenticator): OkHttpClient {
        return OkHttpClient.Builder()
            .authenticator(ntlmAuthenticator)
            .build()
    }

    /**
     * Reads and writes the SOAP envelopes (constructor-only Kotlin data classes); unknown elements
     * such as a SOAP Header are skipped.
     */
    @Provides
    @Singleton
    fun provideXmlMapper(): XmlMapper {
        return XmlMapper().apply {
            registerKotlinModule()
            configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        }
    }
}
