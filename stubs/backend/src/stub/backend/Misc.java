package stub.backend;

/** The back end's misc calls (see Backend). */
public class Misc {

    public Misc(Backend backend, Accounts accounts) {
    }
}
