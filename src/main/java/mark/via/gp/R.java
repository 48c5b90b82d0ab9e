package mark.via.gp;

/** The ids the old screens of this package read; each is the generated R's constant. */
public final class R {
    public static final class drawable {
        public static final int a4 = app.resources.ids.R.drawable.a4;
        public static final int a5 = app.resources.ids.R.drawable.a5;
        public static final int bi = app.resources.ids.R.drawable.bi;
    }
    public static final class id {
        public static final int a2 = app.resources.ids.R.id.a2;
        public static final int a4 = app.resources.ids.R.id.a4;
        public static final int ab = app.resources.ids.R.id.ab;
        public static final int az = app.resources.ids.R.id.az;
        public static final int b5 = app.resources.ids.R.id.b5;
        public static final int b6 = app.resources.ids.R.id.b6;
        public static final int b7 = app.resources.ids.R.id.b7;
        public static final int bf = app.resources.ids.R.id.bf;
        public static final int bk = app.resources.ids.R.id.bk;
        public static final int bl = app.resources.ids.R.id.bl;
        public static final int bp = app.resources.ids.R.id.bp;
        public static final int bt = app.resources.ids.R.id.bt;
        public static final int bx = app.resources.ids.R.id.bx;
        public static final int c1 = app.resources.ids.R.id.c1;
        public static final int c3 = app.resources.ids.R.id.c3;
        public static final int c8 = app.resources.ids.R.id.c8;
        public static final int ca = app.resources.ids.R.id.ca;
        public static final int cc = app.resources.ids.R.id.cc;
        public static final int ce = app.resources.ids.R.id.ce;
        public static final int cv = app.resources.ids.R.id.cv;
        public static final int cx = app.resources.ids.R.id.cx;
        public static final int d = app.resources.ids.R.id.d;
        public static final int dv = app.resources.ids.R.id.dv;
        public static final int dx = app.resources.ids.R.id.dx;
        public static final int e = app.resources.ids.R.id.e;
        public static final int e1 = app.resources.ids.R.id.e1;
        public static final int f0 = app.resources.ids.R.id.f0;
        public static final int f2 = app.resources.ids.R.id.f2;
        public static final int f5 = app.resources.ids.R.id.f5;
        public static final int o = app.resources.ids.R.id.o;
        public static final int q = app.resources.ids.R.id.q;
        public static final int s = app.resources.ids.R.id.s;
        public static final int u = app.resources.ids.R.id.u;
        public static final int w = app.resources.ids.R.id.w;
        public static final int x = app.resources.ids.R.id.x;
        public static final int z = app.resources.ids.R.id.z;
    }
    public static final class layout {
        public static final int a5 = app.resources.ids.R.layout.a5;
        public static final int l = app.resources.ids.R.layout.l;
        public static final int m = app.resources.ids.R.layout.m;
        public static final int p = app.resources.ids.R.layout.p;
        public static final int q = app.resources.ids.R.layout.q;
        public static final int z = app.resources.ids.R.layout.z;
    }
    public static final class string {
        public static final int ag = app.resources.ids.R.string.ag;
        public static final int ao = app.resources.ids.R.string.ao;
        public static final int b1 = app.resources.ids.R.string.b1;
        public static final int bv = app.resources.ids.R.string.bv;
        public static final int c1 = app.resources.ids.R.string.c1;
        public static final int db = app.resources.ids.R.string.db;
        public static final int dc = app.resources.ids.R.string.dc;
        public static final int dt = app.resources.ids.R.string.dt;
        public static final int em = app.resources.ids.R.string.em;
        public static final int eo = app.resources.ids.R.string.eo;
        public static final int fb = app.resources.ids.R.string.fb;
        public static final int i3 = app.resources.ids.R.string.i3;
        public static final int j7 = app.resources.ids.R.string.j7;
        public static final int jl = app.resources.ids.R.string.jl;
        public static final int kf = app.resources.ids.R.string.kf;
        public static final int kg = app.resources.ids.R.string.kg;
        public static final int o = app.resources.ids.R.string.o;
        public static final int t = app.resources.ids.R.string.t;
    }
}
