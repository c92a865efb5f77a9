package cz.teltevio.webservices.di

import cz.teltevio.webservices.credentials.CredentialsRepository
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * The one CredentialsRepository that the screens fill and the NtlmAuthenticator reads.
 */
@Module
@InstallIn(SingletonComponent::class)
object TestCredentialsModule {

    @Provides
    @Singleton
    fun provideCredentialsRepository(): CredentialsRepository = CredentialsRepository()
}
