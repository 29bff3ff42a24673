// Stand-in for the sign-in services (the account and the JD account); no real sign-in is done.
// Each signs in the account that a test or the run's data gave it, and none where none was given.
package standin;

public class SignInService {
    public static final SignInService ACCOUNT = new SignInService();
    public static final SignInService JD = new SignInService();

    private String[] given;
    private boolean signedIn;

    /** Gives the account that later sign-ins take; a null userId gives none. */
    public void give(String userId, String clientId, String token) {
        given = userId == null ? null : new String[]{userId, clientId, token};
        signedIn = false;
    }

    /** Signs in the given account: userId, clientId and token, or null where none was given. */
    public String[] signIn() {
        signedIn = given != null;
        return given;
    }

    public void signOut() {
        signedIn = false;
    }

    public boolean isSignedIn() {
        return signedIn;
    }
}
