// Stand-in for ExoPlayer 2's DataSource (the factory type both data source factories share).
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
