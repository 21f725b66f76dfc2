package stub.backend;

/** The back end's feeds calls (see Backend). */
public class Feeds {

    public Feeds(Backend backend, Accounts accounts) {
    }
}
