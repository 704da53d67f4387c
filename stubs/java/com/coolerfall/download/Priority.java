// Stand-in for com.coolerfall.download's Priority (accepted by the builder; the stand-in runs requests in order).
package com.coolerfall.download;

public enum Priority {
    HIGH
}
