// Stand-in for ExoPlayer's extension-okhttp (com.google.android.exoplayer:extension-okhttp, not served):
// OkHttpDataSourceFactory with only the constructor the code calls. It hands each data source on to the
// served ExoPlayer's DefaultHttpDataSource, with the given user agent and transfer listener; the OkHttp
// call factory is not used.
package com.google.android.exoplayer2.ext.okhttp;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import okhttp3.Call;

public final class OkHttpDataSourceFactory implements DataSource.Factory {

    private final DefaultHttpDataSource.Factory factory;

    public OkHttpDataSourceFactory(Call.Factory callFactory, @Nullable String userAgent, @Nullable TransferListener listener) {
        // Each source is a DefaultHttpDataSource, which by default follows no http/https redirect,
        // unlike a default OkHttpClient.
        factory = new DefaultHttpDataSource.Factory().setUserAgent(userAgent).setTransferListener(listener);
    }

    @Override
    public DataSource createDataSource() {
        return factory.createDataSource();
    }
}
