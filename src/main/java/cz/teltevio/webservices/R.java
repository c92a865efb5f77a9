package cz.teltevio.webservices;

public final class R {
    private R() {}
}
