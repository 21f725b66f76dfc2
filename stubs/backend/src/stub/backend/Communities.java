package stub.backend;

/** The back end's communities calls (see Backend). */
public class Communities {

    public Communities(Backend backend, Accounts accounts) {
    }
}
