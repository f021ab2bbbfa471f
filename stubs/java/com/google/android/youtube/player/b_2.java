// Stand-in for the YouTube Android Player API (not served by the registry), under the short names
// the level screen's player code calls: the player (b_2), its listeners and the provider.
package com.google.android.youtube.player;

public interface b_2 {

    interface c_2 {
        void b(g_2 provider, b_2 player, boolean wasRestored);

        void e(g_2 provider, a_2 result);
    }

    interface d_2 {
        void a();

        void b(boolean b);

        void c();

        void d();

        void e(int i);
    }

    interface f_2 {
        void a(boolean fullscreen);
    }

    interface g_2 {
    }

    boolean a();

    int b();

    void c(String videoId);

    void d(boolean b);

    void h(String videoId, int timeMillis);

    void k(f_2 listener);

    void m(d_2 listener);

    void pause();

    void release();
}
