/*
 * Checks the arguments of each public entry point, builds a request object from them and hands it
 * to one method of the pn held in a, paired with a callback object built from this instance and
 * the caller's mm listener. Several entry points first pass a token string through e, which either
 * uses the parsed token at once or sends an io_2 request before going on through the given on
 * callback. The response path in l either reports a Status to the listener or rebuilds a token and
 * continues into g, which sends a jo request. The static methods take the instance as an explicit
 * argument, giving static access to a, f and g.
 */
package com.google.android.gms.internal.firebase_auth_api;

import com.google.android.gms.common.api.Status;
import common.Preconditions;

public final class ll {
    /**
     * Set once in the constructor; every request this class sends goes through it.
     */
    private final pn a;

    public ll(pn service) {
        this.a = Preconditions.j(service);
    }

    public final void a(kp request, mm listener) {
        Preconditions.j(request);
        Preconditions.j(listener);
        // Sets a flag on the caller's own kp before sending, so the passed object is changed in
        // place.
        request.Q(true);
        this.a.h(request, new il(this, listener));
    }

    public final void b(String email, String password, String displayName, mm listener) {
        Preconditions.f(email);
        Preconditions.f(password);
        Preconditions.j(listener);
        // The third string goes into np without the checks the first two get.
        np request = new np(email, password, displayName);
        this.a.i(request, new qk(this, listener));
    }

    public final void c(com.google.firebase.auth.e_2 credential, mm listener) {
        Preconditions.j(credential);
        Preconditions.j(listener);
        // When X() is true, the credential's S() token is first resolved by e and rk is given the
        // credential to carry on. Otherwise the credential goes straight to f, wrapped in an eo
        // whose second argument is null.
        if (credential.X()) {
            String idToken = credential.S();
            e(idToken, new rk(this, credential, listener));
        } else {
            f(new eo(credential, null), listener);
        }
    }

    public final void d(pp request, mm listener) {
        Preconditions.j(request);
        Preconditions.j(listener);
        this.a.j(request, new yk(this, listener));
    }

    public final void o(String email, String newPassword, String resetToken, mm listener) {
        Preconditions.f(email);
        Preconditions.f(newPassword);
        Preconditions.j(listener);
        // The third gp constructor slot is left null, and the last string fills the fourth.
        gp request = new gp(email, newPassword, null, resetToken);
        this.a.g(request, new pk(this, listener));
    }

    public final void p(String idToken, mm listener) {
        Preconditions.f(idToken);
        Preconditions.j(listener);
        e(idToken, new gl(this, listener));
    }

    public final void q(String customToken, mm listener) {
        Preconditions.f(customToken);
        Preconditions.j(listener);
        io_2 request = new io_2(customToken);
        this.a.c(request, new xk(this, listener));
    }

    public final void r(String email, String newEmail, String actionCode, mm listener) {
        Preconditions.f(email);
        Preconditions.f(newEmail);
        Preconditions.f(actionCode);
        Preconditions.j(listener);
        // Only the last string goes through e; zk is given the other two strings along with the
        // listener.
        e(actionCode, new zk(this, email, newEmail, listener));
    }

    public final void s(String idToken, kp request, mm listener) {
        Preconditions.f(idToken);
        Preconditions.j(request);
        Preconditions.j(listener);
        e(idToken, new dl(this, request, listener));
    }

    public final void t(String idToken, pp request, mm listener) {
        Preconditions.f(idToken);
        Preconditions.j(request);
        Preconditions.j(listener);
        e(idToken, new bl(this, request, listener));
    }

    public final void u(String idToken, com.google.firebase.auth.a_2 linkingCredential, mm listener) {
        Preconditions.f(idToken);
        Preconditions.j(listener);
        // The request is built with the int 4 and the token string; the a_2 value is attached only
        // when it is non-null, so a null simply leaves it off.
        qo request = new qo(4);
        request.e(idToken);
        if (linkingCredential != null) {
            request.b(linkingCredential);
        }
        h(request, listener);
    }

    public final void v(String providerId, com.google.firebase.auth.a_2 state, String authToken, mm listener) {
        Preconditions.f(providerId);
        Preconditions.j(listener);
        // state must be non-null here: its U() value picks the qo constructor argument, and the
        // same object is then attached with b.
        qo request = new qo(state.U());
        request.c(providerId);
        request.b(state);
        request.d(authToken);
        this.a.e(request, new wk(this, listener));
    }

    public final void w(String email, mm listener) {
        Preconditions.j(listener);
        // The string goes into gp with none of the checks the other entry points apply.
        gp request = new gp(email);
        this.a.g(request, new jl(this, listener));
    }

    /**
     * Gives callback a to object for idToken, either directly or after a round trip through a.c.
     */
    private final void e(String idToken, on callback) {
        Preconditions.j(callback);
        Preconditions.f(idToken);
        to tokenResponse = to.Q(idToken);
        // When W() is true the parsed value goes to callback and nothing is sent. Otherwise its
        // S() string seeds an io_2 request, and kl, built with callback, is handed to a.c
        // alongside it.
        if (tokenResponse.W()) {
            callback.a(tokenResponse);
            return;
        }
        String refreshToken = tokenResponse.S();
        io_2 request = new io_2(refreshToken);
        this.a.c(request, new kl(this, callback));
    }

    private final void f(eo request, mm listener) {
        Preconditions.j(request);
        Preconditions.j(listener);
        this.a.b(request, new sk(this, listener));
    }

    private final void g(to tokenResp, String localId, String action, Boolean validateRequest, com.google.firebase.auth.h0_2 expectedIdentity, mm listener, nn callback) {
        Preconditions.j(tokenResp);
        Preconditions.j(callback);
        Preconditions.j(listener);
        String uid = tokenResp.R();
        jo request = new jo(uid);
        // The lookup key is tokenResp's R() value, and vk is given every argument, including
        // tokenResp itself.
        this.a.d(request, new vk(this, callback, action, localId, validateRequest, expectedIdentity, listener, tokenResp));
    }

    private final void h(qo request, mm listener) {
        Preconditions.j(request);
        Preconditions.j(listener);
        this.a.e(request, new hl(this, listener));
    }

    /**
     * Routes an mp response one of two ways. When p() is true it builds an lk with a status and
     * hands it to callback.b, then returns. Otherwise it assembles a to from the response fields
     * and continues with g.
     */
    static void l(ll client, mp response, mm callback, nn accountFetcher) {
        if (response.p()) {
            com.google.firebase.auth.h0_2 firebaseIdentity = response.c();
            String localId = response.d();
            String refreshToken = response.k();
            // n() wins: when it is true the status is code 17012. Only when it is false is e()
            // converted through StatusCodes.toStatus.
            Status status = response.n() ? new Status(17012) : errors.StatusCodes.toStatus(response.e());
            callback.b(new lk(status, firebaseIdentity, localId, refreshToken));
            return;
        }
        // The to is built from j(), f() and a() boxed to Long, with the fixed type string
        // "Bearer". The value from h() fills g's action parameter and i() fills localId.
        to tokenResponse = new to(response.j(), response.f(), Long.valueOf(response.a()), "Bearer");
        String localId2 = response.i();
        String idToken = response.h();
        Boolean validateRequest = response.o();
        com.google.firebase.auth.h0_2 firebaseIdentity2 = response.c();
        client.g(tokenResponse, localId2, idToken, validateRequest, firebaseIdentity2, callback, accountFetcher);
    }

    /**
     * Sends a jo lookup keyed on tokenResp's R() value, after checking all four objects, and hands
     * tk every other argument.
     */
    static void m(ll client, mm callback, to tokenResp, ep targetUser, nn accountFetcher) {
        Preconditions.j(callback);
        Preconditions.j(tokenResp);
        Preconditions.j(targetUser);
        Preconditions.j(accountFetcher);
        String uid = tokenResp.R();
        jo request = new jo(uid);
        client.a.d(request, new tk(client, accountFetcher, callback, tokenResp, targetUser));
    }

    /**
     * Sends targetUser itself through a.f rather than building a jo; credentialResource is only
     * carried into uk.
     */
    static void n(ll client, mm callback, to tokenResp, mo credentialResource, ep targetUser, nn accountFetcher) {
        Preconditions.j(callback);
        Preconditions.j(tokenResp);
        Preconditions.j(credentialResource);
        Preconditions.j(targetUser);
        Preconditions.j(accountFetcher);
        client.a.f(targetUser, new uk(client, targetUser, credentialResource, callback, tokenResp, accountFetcher));
    }

    /**
     * Static read access to the private a field.
     */
    static pn i(ll client) {
        return client.a;
    }

    /**
     * Static entry to the private f.
     */
    static void j(ll client, eo request, mm listener) {
        client.f(request, listener);
    }

    // Forwards to g.
    static void k(ll client, to tokenResp, String localId, String action, Boolean validateRequest, com.google.firebase.auth.h0_2 expectedIdentity, mm listener, nn callback) {
        client.g(tokenResp, localId, action, validateRequest, expectedIdentity, listener, callback);
    }
}
