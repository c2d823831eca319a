package com.dravonex;

public final class R {
}
