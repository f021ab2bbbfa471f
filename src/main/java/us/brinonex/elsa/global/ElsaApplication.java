package us.brinonex.elsa.global;

import android.app.Application;

public class ElsaApplication extends Application {
}
