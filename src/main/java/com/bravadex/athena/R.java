package com.bravadex.athena;

public final class R {

    private R() {
    }
}
