/* Stand-in for libtoa_clientapi, the native client library behind the JNI binding
 * com.elvitro.tabbedoutsdk.toa_clientapi.toa_clientapi (the real library can't be had).
 * It does the library's work on this machine:
 *  - the CPS secret store: one file at the path the binding is given, encrypted with a key derived
 *    from the passphrase (PBKDF2-HMAC-SHA256, the caller's iteration count; HMAC-SHA256 keystream and
 *    MAC), so a wrong passphrase fails with TOR_PASSPHRASEFAIL; it also keeps the peer id;
 *  - the MIS host from its own config: the setting toa.mis.host (Java system property) or TOA_MIS_HOST
 *    (environment); by default the host the binding is given;
 *  - tab reservations with merchants (ids "M" + 8 hex digits), kept in this process: open, query,
 *    pay (amounts checked against the reservation, auth code returned), cancel (refused once the merchant's point
 *    of sale, the backend stand-in's in this process, has rung items up on the tab), staff alerts.
 * Return codes and rcdesc texts follow toa_returncode. Left out, as no code calls them: installing and
 * removing an alternate config (so none is ever active), the XPSUP locations and the config token. */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <ctype.h>
#include <unistd.h>
#include <fcntl.h>
#include <netdb.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <time.h>

enum { TOR_SUCCESS = 0, TOR_GENERIC = 1, TOR_TIMEOUT = 2, TOR_IMPROPERSTATE = 3, TOR_CANTRESOLVEHOST = 4,
       TOR_UNSUPPORTED = 5, TOR_FILENOTFOUND = 6, TOR_FILEEXISTS = 7, TOR_NOPASSPHRASE = 8, TOR_PASSPHRASEFAIL = 9,
       TOR_ALREADYRUNNING = 11, TOR_FORMATBAD = 12, TOR_CANTCONNECT = 13,
       TOR_UNKPEER = 100, TOR_UNKTAB = 101, TOR_TOTAL_MISMATCH = 104, TOR_TABOPEN = 105, TOR_TABCLOSED = 106,
       TOR_INVALIDCCNUMBER = 109, TOR_INVALIDCCEXP = 110, TOR_TABLINKED = 112, TOR_PMTAMTBAD = 113,
       TOR_CANTWRITE = 10001, TOR_INTERNAL = 10004, TOR_NOALTCONFIG = 10007 };

static const char *rcname(int rc)
{
    switch (rc) {
    case TOR_SUCCESS: return "TOR_SUCCESS"; case TOR_GENERIC: return "TOR_GENERIC";
    case TOR_TIMEOUT: return "TOR_TIMEOUT"; case TOR_IMPROPERSTATE: return "TOR_IMPROPERSTATE";
    case TOR_CANTRESOLVEHOST: return "TOR_CANTRESOLVEHOST"; case TOR_UNSUPPORTED: return "TOR_UNSUPPORTED";
    case TOR_FILENOTFOUND: return "TOR_FILENOTFOUND"; case TOR_FILEEXISTS: return "TOR_FILEEXISTS";
    case TOR_NOPASSPHRASE: return "TOR_NOPASSPHRASE"; case TOR_PASSPHRASEFAIL: return "TOR_PASSPHRASEFAIL";
    case TOR_ALREADYRUNNING: return "TOR_ALREADYRUNNING"; case TOR_FORMATBAD: return "TOR_FORMATBAD";
    case TOR_CANTCONNECT: return "TOR_CANTCONNECT"; case TOR_UNKPEER: return "TOR_UNKPEER";
    case TOR_UNKTAB: return "TOR_UNKTAB"; case TOR_TOTAL_MISMATCH: return "TOR_TOTAL_MISMATCH";
    case TOR_TABOPEN: return "TOR_TABOPEN"; case TOR_TABCLOSED: return "TOR_TABCLOSED";
    case TOR_INVALIDCCNUMBER: return "TOR_INVALIDCCNUMBER"; case TOR_INVALIDCCEXP: return "TOR_INVALIDCCEXP";
    case TOR_TABLINKED: return "TOR_TABLINKED";
    case TOR_PMTAMTBAD: return "TOR_PMTAMTBAD"; case TOR_CANTWRITE: return "TOR_CANTWRITE";
    case TOR_NOALTCONFIG: return "TOR_NOALTCONFIG"; default: return "TOR_INTERNAL";
    }
}

/* ---------- SHA-256, HMAC, PBKDF2 ---------- */
typedef struct { uint32_t h[8]; uint64_t n; unsigned char b[64]; size_t bl; } sha_t;
static const uint32_t K[64] = {
    0x428a2f98,0x71374491,0xb5c0fbcf,0xe9b5dba5,0x3956c25b,0x59f111f1,0x923f82a4,0xab1c5ed5,0xd807aa98,0x12835b01,
    0x243185be,0x550c7dc3,0x72be5d74,0x80deb1fe,0x9bdc06a7,0xc19bf174,0xe49b69c1,0xefbe4786,0x0fc19dc6,0x240ca1cc,
    0x2de92c6f,0x4a7484aa,0x5cb0a9dc,0x76f988da,0x983e5152,0xa831c66d,0xb00327c8,0xbf597fc7,0xc6e00bf3,0xd5a79147,
    0x06ca6351,0x14292967,0x27b70a85,0x2e1b2138,0x4d2c6dfc,0x53380d13,0x650a7354,0x766a0abb,0x81c2c92e,0x92722c85,
    0xa2bfe8a1,0xa81a664b,0xc24b8b70,0xc76c51a3,0xd192e819,0xd6990624,0xf40e3585,0x106aa070,0x19a4c116,0x1e376c08,
    0x2748774c,0x34b0bcb5,0x391c0cb3,0x4ed8aa4a,0x5b9cca4f,0x682e6ff3,0x748f82ee,0x78a5636f,0x84c87814,0x8cc70208,
    0x90befffa,0xa4506ceb,0xbef9a3f7,0xc67178f2 };
#define ROR(x, n) (((x) >> (n)) | ((x) << (32 - (n))))
static void sha_block(sha_t *s, const unsigned char *p)
{
    uint32_t w[64], a[8], t1, t2; int i;
    for (i = 0; i < 16; i++) w[i] = (uint32_t)p[4*i] << 24 | (uint32_t)p[4*i+1] << 16 | (uint32_t)p[4*i+2] << 8 | p[4*i+3];
    for (; i < 64; i++)
        w[i] = w[i-16] + (ROR(w[i-15], 7) ^ ROR(w[i-15], 18) ^ (w[i-15] >> 3)) + w[i-7] + (ROR(w[i-2], 17) ^ ROR(w[i-2], 19) ^ (w[i-2] >> 10));
    memcpy(a, s->h, sizeof a);
    for (i = 0; i < 64; i++) {
        t1 = a[7] + (ROR(a[4], 6) ^ ROR(a[4], 11) ^ ROR(a[4], 25)) + ((a[4] & a[5]) ^ (~a[4] & a[6])) + K[i] + w[i];
        t2 = (ROR(a[0], 2) ^ ROR(a[0], 13) ^ ROR(a[0], 22)) + ((a[0] & a[1]) ^ (a[0] & a[2]) ^ (a[1] & a[2]));
        memmove(a + 1, a, 7 * sizeof(uint32_t)); a[4] += t1; a[0] = t1 + t2;
    }
    for (i = 0; i < 8; i++) s->h[i] += a[i];
}
static void sha_init(sha_t *s)
{
    static const uint32_t iv[8] = { 0x6a09e667,0xbb67ae85,0x3c6ef372,0xa54ff53a,0x510e527f,0x9b05688c,0x1f83d9ab,0x5be0cd19 };
    memcpy(s->h, iv, sizeof iv); s->n = 0; s->bl = 0;
}
static void sha_upd(sha_t *s, const void *d, size_t n)
{
    const unsigned char *p = d;
    s->n += n;
    while (n--) { s->b[s->bl++] = *p++; if (s->bl == 64) { sha_block(s, s->b); s->bl = 0; } }
}
static void sha_fin(sha_t *s, unsigned char out[32])
{
    uint64_t bits = s->n * 8; unsigned char pad = 0x80, z = 0, len[8]; int i;
    sha_upd(s, &pad, 1);
    while (s->bl != 56) sha_upd(s, &z, 1);
    for (i = 0; i < 8; i++) len[i] = (unsigned char)(bits >> (56 - 8 * i));
    sha_upd(s, len, 8);
    for (i = 0; i < 32; i++) out[i] = (unsigned char)(s->h[i / 4] >> (24 - 8 * (i % 4)));
}
static void hmac(const unsigned char *key, size_t kl, const void *d1, size_t n1, const void *d2, size_t n2, unsigned char out[32])
{
    unsigned char k[64] = {0}, ip[64], op[64], ih[32]; sha_t s; int i;
    if (kl > 64) { sha_init(&s); sha_upd(&s, key, kl); sha_fin(&s, k); } else memcpy(k, key, kl);
    for (i = 0; i < 64; i++) { ip[i] = k[i] ^ 0x36; op[i] = k[i] ^ 0x5c; }
    sha_init(&s); sha_upd(&s, ip, 64); sha_upd(&s, d1, n1); if (n2) sha_upd(&s, d2, n2); sha_fin(&s, ih);
    sha_init(&s); sha_upd(&s, op, 64); sha_upd(&s, ih, 32); sha_fin(&s, out);
}
static void pbkdf2(const unsigned char *pw, size_t pl, const unsigned char *salt, size_t sl, uint32_t iter, unsigned char *out, size_t ol)
{
    uint32_t blk, j; unsigned char u[32], t[32], be[4]; size_t i, n;
    for (blk = 1; ol > 0; blk++) {
        be[0] = blk >> 24; be[1] = blk >> 16; be[2] = blk >> 8; be[3] = blk;
        hmac(pw, pl, salt, sl, be, 4, u); memcpy(t, u, 32);
        for (j = 1; j < iter; j++) { hmac(pw, pl, u, 32, NULL, 0, u); for (i = 0; i < 32; i++) t[i] ^= u[i]; }
        n = ol < 32 ? ol : 32; memcpy(out, t, n); out += n; ol -= n;
    }
}
/* XORs data with the keystream HMAC(key, nonce || counter) */
static void kstream(const unsigned char *key, const unsigned char nonce[16], unsigned char *d, size_t n)
{
    unsigned char blk[32], ctr[4]; uint32_t c = 0; size_t i;
    for (i = 0; i < n; i++) {
        if (i % 32 == 0) { ctr[0] = c >> 24; ctr[1] = c >> 16; ctr[2] = c >> 8; ctr[3] = c; c++; hmac(key, 32, nonce, 16, ctr, 4, blk); }
        d[i] ^= blk[i % 32];
    }
}
static void rnd(unsigned char *p, size_t n)
{
    int fd = open("/dev/urandom", O_RDONLY); size_t got = 0; ssize_t r;
    while (fd >= 0 && got < n && (r = read(fd, p + got, n - got)) > 0) got += (size_t)r;
    if (fd >= 0) close(fd);
}

/* ---------- state ---------- */
typedef struct { unsigned id; char *tag, *desc, *val; } secret_t;
typedef struct {
    char *path, *host; int port;
    int inited, loglevel; jlong timeout;
    unsigned char salt[16], key[64]; uint32_t iter;
    char peerid[40];
    secret_t *secs; int nsecs; unsigned nextid;
    unsigned *handles; int nhandles;          /* handle h refers to secret id handles[h-1]; 0 = closed */
} client_t;

typedef struct pmt { long long amt, tip; char auth[8]; } pmt_t;
typedef struct tab {
    char merch[16], code[8], native[24], medium[64], alert[256];
    int closed, cancelled, immediate, hastotal, npm;
    long long total, paid;
    pmt_t *pm;
    struct tab *next;
} tab_t;

static pthread_mutex_t g_mx = PTHREAD_MUTEX_INITIALIZER;
static tab_t *g_tabs;

static jfieldID f_path, f_host, f_port, f_peer, f_devid, f_log;
static jfieldID f_pan, f_expmo, f_expye, f_pmtinfo, f_toxid;
static jmethodID m_append, m_list_size, m_list_get, m_items, m_list_add, m_pmt_type, m_getprop;
static jmethodID m_enum, m_getdevid, m_log;
static jclass c_system;
static struct { const char *cls; jclass c; jmethodID ctor, set1, set2; } ti[6] = {
    { "com/elvitro/tabbedoutsdk/toa_clientapi/toa_tinativeid", 0, 0, 0, 0 },
    { "com/elvitro/tabbedoutsdk/toa_clientapi/toa_tistatus", 0, 0, 0, 0 },
    { "com/elvitro/tabbedoutsdk/toa_clientapi/toa_titotal", 0, 0, 0, 0 },
    { "com/elvitro/tabbedoutsdk/toa_clientapi/toa_tiparpmt", 0, 0, 0, 0 },
    { "com/elvitro/tabbedoutsdk/toa_clientapi/toa_tigratuity", 0, 0, 0, 0 },
    { "com/elvitro/tabbedoutsdk/toa_clientapi/toa_tigeneric", 0, 0, 0, 0 } };
enum { TI_NATIVEID, TI_STATUS, TI_TOTAL, TI_PARPMT, TI_GRATUITY, TI_GENERIC };

#define CLS(n) "com/elvitro/tabbedoutsdk/toa_clientapi/" n
JNIEXPORT void JNICALL Java_com_elvitro_tabbedoutsdk_toa_1clientapi_toa_1clientapi_setupCachedCrap(JNIEnv *env, jclass cls)
{
    jclass c; int i;
    f_path = (*env)->GetFieldID(env, cls, "_strCPSFileName", "Ljava/lang/String;");
    f_host = (*env)->GetFieldID(env, cls, "_strHostName", "Ljava/lang/String;");
    f_port = (*env)->GetFieldID(env, cls, "_nPortNo", "I");
    f_peer = (*env)->GetFieldID(env, cls, "_peer", "J");
    f_devid = (*env)->GetFieldID(env, cls, "_devidcbk", "L" CLS("toa_getdevidcbk;"));
    f_log = (*env)->GetFieldID(env, cls, "_logcbk", "L" CLS("toa_logsinkcbk;"));
    c = (*env)->FindClass(env, CLS("toa_paymentinfo"));
    f_pan = (*env)->GetFieldID(env, c, "_pszPAN", "Ljava/lang/String;");
    f_expmo = (*env)->GetFieldID(env, c, "_pszExpMo", "Ljava/lang/String;");
    f_expye = (*env)->GetFieldID(env, c, "_pszExpYe", "Ljava/lang/String;");
    c = (*env)->FindClass(env, CLS("toa_popaymentinfo"));
    f_pmtinfo = (*env)->GetFieldID(env, c, "_pmtinfo", "L" CLS("toa_paymentinfo;"));
    c = (*env)->FindClass(env, CLS("toa_popaypal"));
    f_toxid = (*env)->GetFieldID(env, c, "_pszTOXid", "Ljava/lang/String;");
    c = (*env)->FindClass(env, CLS("toa_pmtobjbase"));
    m_pmt_type = (*env)->GetMethodID(env, c, "getType", "()I");
    c = (*env)->FindClass(env, "java/lang/StringBuffer");
    m_append = (*env)->GetMethodID(env, c, "append", "(Ljava/lang/String;)Ljava/lang/StringBuffer;");
    c = (*env)->FindClass(env, "java/util/List");
    m_list_size = (*env)->GetMethodID(env, c, "size", "()I");
    m_list_get = (*env)->GetMethodID(env, c, "get", "(I)Ljava/lang/Object;");
    m_list_add = (*env)->GetMethodID(env, c, "add", "(Ljava/lang/Object;)Z");
    c = (*env)->FindClass(env, CLS("toa_tabinfo"));
    m_items = (*env)->GetMethodID(env, c, "getItems", "()Ljava/util/List;");
    c = (*env)->FindClass(env, CLS("toa_enumsecretcbk"));
    m_enum = (*env)->GetMethodID(env, c, "enumsecret", "(I)Z");
    c = (*env)->FindClass(env, CLS("toa_getdevidcbk"));
    m_getdevid = (*env)->GetMethodID(env, c, "getdevid", "([B)I");
    c = (*env)->FindClass(env, CLS("toa_logsinkcbk"));
    m_log = (*env)->GetMethodID(env, c, "log", "(ILjava/lang/String;)V");
    c_system = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "java/lang/System"));
    m_getprop = (*env)->GetStaticMethodID(env, c_system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    for (i = 0; i < 6; i++) {
        c = (*env)->FindClass(env, ti[i].cls);
        ti[i].c = (*env)->NewGlobalRef(env, c);
        ti[i].ctor = (*env)->GetMethodID(env, c, "<init>", "()V");
        if (i == TI_STATUS) {
            ti[i].set1 = (*env)->GetMethodID(env, c, "setStatus", "(I)V");
            ti[i].set2 = (*env)->GetMethodID(env, c, "setMsg", "(Ljava/lang/String;)V");
        } else if (i == TI_NATIVEID) {
            ti[i].set2 = (*env)->GetMethodID(env, c, "setValue", "(Ljava/lang/String;)V");
        } else if (i == TI_GENERIC) {
            ti[i].set2 = (*env)->GetMethodID(env, c, "setText", "(Ljava/lang/String;)V");
        } else {
            ti[i].set1 = (*env)->GetMethodID(env, c, "setDescr", "(Ljava/lang/String;)V");
            ti[i].set2 = (*env)->GetMethodID(env, c, "setValue", "(Ljava/lang/String;)V");
        }
    }
}

/* ---------- JNI helpers ---------- */
static char *jdup(JNIEnv *env, jstring s)
{
    const char *u; char *r;
    if (!s) return NULL;
    u = (*env)->GetStringUTFChars(env, s, NULL); r = strdup(u ? u : "");
    if (u) (*env)->ReleaseStringUTFChars(env, s, u);
    return r;
}
static char *jfield(JNIEnv *env, jobject o, jfieldID f) { return o ? jdup(env, (*env)->GetObjectField(env, o, f)) : NULL; }
static void sbput(JNIEnv *env, jobject sb, const char *s)
{
    jstring js;
    if (!sb || !s) return;
    js = (*env)->NewStringUTF(env, s);
    (*env)->DeleteLocalRef(env, (*env)->CallObjectMethod(env, sb, m_append, js));
    (*env)->DeleteLocalRef(env, js);
}
static client_t *cl(JNIEnv *env, jobject self)
{
    static pthread_mutex_t mx = PTHREAD_MUTEX_INITIALIZER;
    client_t *c = (client_t *)(intptr_t)(*env)->GetLongField(env, self, f_peer);
    if (c) return c;
    pthread_mutex_lock(&mx);
    c = (client_t *)(intptr_t)(*env)->GetLongField(env, self, f_peer);
    if (!c) {
        c = calloc(1, sizeof *c);
        c->path = jfield(env, self, f_path); c->host = jfield(env, self, f_host);
        c->port = (*env)->GetIntField(env, self, f_port);
        c->loglevel = 4; c->timeout = 30;
        (*env)->SetLongField(env, self, f_peer, (jlong)(intptr_t)c);
    }
    pthread_mutex_unlock(&mx);
    return c;
}
/* hands a message to the bound log sink when its level is enabled; never called with g_mx held */
static void logmsg(JNIEnv *env, jobject self, client_t *c, int lvl, const char *msg)
{
    jobject cbk = (*env)->GetObjectField(env, self, f_log); jstring js;
    if (!cbk || lvl > c->loglevel) return;
    js = (*env)->NewStringUTF(env, msg);
    (*env)->CallVoidMethod(env, cbk, m_log, (jint)lvl, js);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, js);
}

/* appends "<TOR name>: <text>" to rcdesc, logs it and returns rc */
static int desc(JNIEnv *env, jobject self, jobject sb, int rc, const char *txt)
{
    char b[512];
    snprintf(b, sizeof b, "%s: %s", rcname(rc), txt);
    sbput(env, sb, b);
    logmsg(env, self, cl(env, self), rc ? 3 : 4, b);
    return rc;
}

/* ---------- the CPS file ---------- */
static const char MAGIC[8] = { 'T','O','A','C','P','S','0','1' };
typedef struct { unsigned char *p; size_t n, cap; } buf_t;
static void bput(buf_t *b, const void *d, size_t n)
{
    if (b->n + n > b->cap) { b->cap = (b->n + n) * 2 + 64; b->p = realloc(b->p, b->cap); }
    memcpy(b->p + b->n, d, n); b->n += n;
}
static void bu32(buf_t *b, uint32_t v) { unsigned char x[4] = { v >> 24, v >> 16, v >> 8, v }; bput(b, x, 4); }
static void bstr(buf_t *b, const char *s) { uint32_t n = (uint32_t)strlen(s); bu32(b, n); bput(b, s, n); }
static int gu32(const unsigned char **p, const unsigned char *e, uint32_t *v)
{
    if (e - *p < 4) return 0;
    *v = (uint32_t)(*p)[0] << 24 | (uint32_t)(*p)[1] << 16 | (uint32_t)(*p)[2] << 8 | (*p)[3]; *p += 4; return 1;
}
static int gstr(const unsigned char **p, const unsigned char *e, char **s)
{
    uint32_t n;
    if (!gu32(p, e, &n) || (size_t)(e - *p) < n) return 0;
    *s = malloc(n + 1); memcpy(*s, *p, n); (*s)[n] = 0; *p += n; return 1;
}
static void derive(client_t *c, const unsigned char *pw, size_t pl)
{
    pbkdf2(pw, pl, c->salt, 16, c->iter ? c->iter : 1, c->key, 64);
}
static int save(client_t *c)
{
    buf_t pt = {0}, f = {0}; unsigned char nonce[16], tag[32]; int i, ok; char *tmp; FILE *fp;
    bstr(&pt, c->peerid); bu32(&pt, c->nextid); bu32(&pt, (uint32_t)c->nsecs);
    for (i = 0; i < c->nsecs; i++) { bu32(&pt, c->secs[i].id); bstr(&pt, c->secs[i].tag); bstr(&pt, c->secs[i].desc); bstr(&pt, c->secs[i].val); }
    rnd(nonce, 16);
    if (pt.n) kstream(c->key, nonce, pt.p, pt.n);
    bput(&f, MAGIC, 8); bput(&f, c->salt, 16); bu32(&f, c->iter); bput(&f, nonce, 16);
    hmac(c->key + 32, 32, f.p, f.n, pt.p, pt.n, tag);
    bput(&f, tag, 32); bput(&f, pt.p, pt.n);
    tmp = malloc(strlen(c->path) + 5); sprintf(tmp, "%s.tmp", c->path);
    fp = fopen(tmp, "wb");
    ok = fp && fwrite(f.p, 1, f.n, fp) == f.n;
    if (fp) ok = (fclose(fp) == 0) && ok;
    ok = ok && rename(tmp, c->path) == 0;
    if (!ok) unlink(tmp);
    free(tmp); free(pt.p); free(f.p);
    return ok ? TOR_SUCCESS : TOR_CANTWRITE;
}
static void drop_secrets(client_t *c)
{
    int i;
    for (i = 0; i < c->nsecs; i++) { free(c->secs[i].tag); free(c->secs[i].desc); free(c->secs[i].val); }
    free(c->secs); c->secs = NULL; c->nsecs = 0;
    free(c->handles); c->handles = NULL; c->nhandles = 0;
    memset(c->key, 0, sizeof c->key);
}
static int load(client_t *c, const unsigned char *pw, size_t pl)
{
    FILE *fp = fopen(c->path, "rb"); unsigned char *d, tag[32]; long n; const unsigned char *p, *e;
    uint32_t cnt, i; char *peer = NULL; int rc = TOR_FORMATBAD;
    if (!fp) return TOR_FILENOTFOUND;
    fseek(fp, 0, SEEK_END); n = ftell(fp); fseek(fp, 0, SEEK_SET);
    d = malloc(n > 0 ? n : 1);
    if (n < 76 || fread(d, 1, n, fp) != (size_t)n || memcmp(d, MAGIC, 8)) { fclose(fp); free(d); return TOR_FORMATBAD; }
    fclose(fp);
    memcpy(c->salt, d + 8, 16);
    c->iter = (uint32_t)d[24] << 24 | (uint32_t)d[25] << 16 | (uint32_t)d[26] << 8 | d[27];
    derive(c, pw, pl);
    hmac(c->key + 32, 32, d, 44, d + 76, n - 76, tag);
    if (memcmp(tag, d + 44, 32)) { free(d); memset(c->key, 0, sizeof c->key); return TOR_PASSPHRASEFAIL; }
    kstream(c->key, d + 28, d + 76, n - 76);
    p = d + 76; e = d + n;
    if (gstr(&p, e, &peer) && gu32(&p, e, &c->nextid) && gu32(&p, e, &cnt)) {
        snprintf(c->peerid, sizeof c->peerid, "%s", peer);
        c->secs = calloc(cnt + 1, sizeof(secret_t));
        for (i = 0; i < cnt; i++, c->nsecs++) {
            secret_t *s = &c->secs[i];
            if (!gu32(&p, e, &s->id) || !gstr(&p, e, &s->tag) || !gstr(&p, e, &s->desc) || !gstr(&p, e, &s->val)) break;
        }
        if (i == cnt && p == e) rc = TOR_SUCCESS;
    }
    free(peer); free(d);
    if (rc) drop_secrets(c);
    return rc;
}
static int create(client_t *c, const unsigned char *pw, size_t pl, const unsigned char *devid, int devlen)
{
    unsigned char r[16], h[32]; sha_t s; int i;
    rnd(c->salt, 16); c->iter = c->iter ? c->iter : 5000; derive(c, pw, pl);
    rnd(r, 16);
    sha_init(&s); sha_upd(&s, devid, devlen); sha_upd(&s, r, 16); sha_fin(&s, h);
    c->peerid[0] = 'P';
    for (i = 0; i < 8; i++) sprintf(c->peerid + 1 + 2 * i, "%02x", h[i]);
    c->nextid = 1; c->secs = NULL; c->nsecs = 0;
    return save(c);
}

JNIEXPORT jint JNICALL Java_com_elvitro_tabbedoutsdk_toa_1clientapi_toa_1clientapi_initApi(JNIEnv *env, jobject self, jbyteArray pw, jint iter, jint method)
{
    client_t *c = cl(env, self); unsigned char devid[128] = {0}; int devlen = 0, rc; jsize pl = pw ? (*env)->GetArrayLength(env, pw) : 0;
    jbyte *p; char msg[300];
    if (method != 1) {   /* a new store gets a peer id made from the device id */
        jobject cbk = (*env)->GetObjectField(env, self, f_devid);
        if (cbk) {
            jbyteArray a = (*env)->NewByteArray(env, sizeof devid);
            devlen = (*env)->CallIntMethod(env, cbk, m_getdevid, a);
            if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); devlen = 0; }
            if (devlen < 0 || devlen > (int)sizeof devid) devlen = 0;
            (*env)->GetByteArrayRegion(env, a, 0, devlen, (jbyte *)devid);
        }
    }
    pthread_mutex_lock(&g_mx);
    if (c->inited) rc = TOR_ALREADYRUNNING;
    else if (pl == 0) rc = TOR_NOPASSPHRASE;
    else if (!c->path || !*c->path) rc = TOR_FILENOTFOUND;
    else {
        p = (*env)->GetByteArrayElements(env, pw, NULL);
        c->iter = iter > 0 ? (uint32_t)iter : 5000;
        if (method == 1) rc = load(c, (unsigned char *)p, pl);
        else if (method == 2) rc = create(c, (unsigned char *)p, pl, devid, devlen);
        else if (method == 3) rc = access(c->path, F_OK) == 0 ? TOR_FILEEXISTS : create(c, (unsigned char *)p, pl, devid, devlen);
        else rc = TOR_UNSUPPORTED;
        (*env)->ReleaseByteArrayElements(env, pw, p, JNI_ABORT);
        c->inited = rc == TOR_SUCCESS;
    }
    pthread_mutex_unlock(&g_mx);
    snprintf(msg, sizeof msg, "initApi(%s, method %d): %s", c->path ? c->path : "", method, rcname(rc));
    logmsg(env, self, c, rc ? 2 : 4, msg);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_elvitro_tabbedoutsdk_toa_1clientapi_toa_1clientapi_uninitApi(JNIEnv *env, jobject self)
{
    client_t *c = cl(env, self); int rc;
    pthread_mutex_lock(&g_mx);
    rc = c->inited ? TOR_SUCCESS : TOR_IMPROPERSTATE;
    drop_secrets(c); c->inited = 0;
    pthread_mutex_unlock(&g_mx);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_elvitro_tabbedoutsdk_toa_1clientapi_toa_1clientapi_setPassphrase(JNIEnv *env, jobject self, jbyteArray pw, jint iter)
{
    client_t *c = cl(env, self); int rc; jsize pl = pw ? (*env)->GetArrayLength(env, pw) : 0; jbyte *p;
    pthread_mutex_lock(&g_mx);
    if (!c->inited) rc = TOR_IMPROPERSTATE;
    else if (pl == 0) rc = TOR_NOPASSPHRASE;
    else {
        p = (*env)->GetByteArrayElements(env, pw, NULL);
        rnd(c->salt, 16); c->iter = iter > 0 ? (uint32_t)iter : 5000;
        derive(c, (unsigned char *)p, pl);
        (*env)->ReleaseByteArrayElements(env, pw, p, JNI_ABORT);
        rc = save(c);
    }
    pthread_mutex_unlock(&g_mx);
    return rc;
}

JNIEXPORT void JNICALL Java_com_elvitro_tabbedoutsdk_toa_1clientapi_toa_1clientapi_setApiTimeout(JNIEnv *env, jobject self, jlong to)
{
    cl(env, self)->timeout = to;
}
JNIEXPORT jlong JNICALL Java_com_elvitro_tabbedoutsdk_toa_1clientapi_toa_1clientapi_getApiTimeout(JNIEnv *env, jobject self)
{
    return cl(env, self)->timeout;
}
JNIEXPORT void JNICALL Java_com_elvitro_tabbedoutsdk_toa_1clientapi_toa_1clientapi_setLogLevel(JNIEnv *env, jobject self, jint lvl)
{
    cl(env, self)->loglevel = lvl;
}

/* ---------- secrets ---------- */
static secret_t *byid(client_t *c, unsigned id)
{
    int i;
    for (i = 0; i < c->nsecs; i++) if (c->secs[i].id == id) return &c->secs[i];
    return NULL;
}
static secret_t *byhandle(client_t *c, int h)
{
    return c->inited && h > 0 && h <= c->nhandles && c->handles[h - 1] ? byid(c, c->handles[h - 1]) : NULL;
}
/* the open handle of a secret, opening one if it has none */
static int handle_of(client_t *c, unsigned id)
{
    int i;
    for (i = 0; i < c->nhandles; i++) if (c->handles[i] == id) return i + 1;
    for (i = 0; i < c->nhandles && c->handles[i]; i++) ;
    if (i == c->nhandles) c->handles = realloc(c->handles, ++c->nhandles * sizeof(unsigned));
    c->handles[i] = id;
    return i + 1;
}

JNIEXPORT jint JNICALL Java_com_elvitro_tabbedoutsdk_toa_1clientapi_toa_1clientapi_createSecret(JNIEnv *env, jobject self, jstring jtag, jstring jdesc, jstring jval)
{
    client_t *c = cl(env, self); char *tag = jdup(env, jtag), *d = jdup(env, jdesc), *v = jdup(env, jval); int rc, i;
    pthread_mutex_lock(&g_mx);
    if (!c->inited) rc = TOR_IMPROPERSTATE;
    else if (!tag || !*tag) rc = TOR_FORMATBAD;
    else {
        for (i = 0; i < c->nsecs && strcmp(c->secs[i].tag, tag); i++) ;
        if (i < c->nsecs) rc = TOR_FILEEXISTS;
        else {
            secret_t *s;
            c->secs = realloc(c->secs, (c->nsecs + 1) * sizeof(secret_t));
            s = &c->secs[c->nsecs++];
            s->id = c->nextid++; s->tag = tag; s->desc = d ? d : strdup(""); s->val = v ? v : strdup("");
            tag = d = v = NULL;
            rc = save(c);
        }
    }
    pthread_mutex_unlock(&g_mx);
    free(tag); free(d); free(v);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_elvitro_tabbedoutsdk_toa_1clientapi_toa_1clientapi_findSecret(JNIEnv *env, jobject self, jstring jtag)
{
    client_t *c = cl(env, self); char *tag = jdup(env, jtag); int h = 0, i;
    pthread_mutex_lock(&g_mx);
    if (c->inited && tag)
        for (i = 0; i < c->nsecs; i++) if (!strcmp(c->secs[i].tag, tag)) { h = handle_of(c, c->secs[i].id); break; }
    pthread_mutex_unlock(&g_mx);
    free(tag);
    return h;   /* 0: no such secret */
}

JNIEXPORT jint JNICALL Java_com_elvitro_tabbedoutsdk_toa_1clientapi_toa_1clientapi_getSecret(JNIEnv *env, jobject self, jint h, jobject sbtag, jobject sbdesc, jobject sbval)
{
    client_t *c = cl(env, self); secret_t *s; char *t = NULL, *d = NULL, *v = NULL;
    pthread_mutex_lock(&g_mx);
    if ((s = byhandle(c, h))) { t = strdup(s->tag); d = strdup(s->desc); v = strdup(s->val); }
    pthread_mutex_unlock(&g_mx);
    if (!t) return c->inited ? TOR_GENERIC : TOR_IMPROPERSTATE;
    sbput(env, sbtag, t); sbput(env, sbdesc, d); sbput(env, sbval, v);
    free(t); free(d); free(v);
    return TOR_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_elvitro_tabbedoutsdk_toa_1clientapi_toa_1clientapi_setSecret(JNIEnv *env, jobject self, jint h, jstring jdesc, jstring jval)
{
    client_t *c = cl(env, self); secret_t *s; char *d = jdup(env, jdesc), *v = jdup(env, jval); int rc;
    pthread_mutex_lock(&g_mx);
    if (!(s = byhandle(c, h))) rc = c->inited ? TOR_GENERIC : TOR_IMPROPERSTATE;
    else {
        if (d) { free(s->desc); s->desc = d; d = NULL; }
        if (v) { free(s->val); s->val = v; v = NULL; }
        rc = save(c);
    }
    pthread_mutex_unlock(&g_mx);
    free(d); free(v);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_elvitro_tabbedoutsdk_toa_1clientapi_toa_1clientapi_destroySecret(JNIEnv *env, jobject self, jint h)
{
    client_t *c = cl(env, self); secret_t *s; int rc;
    pthread_mutex_lock(&g_mx);
    if (!(s = byhandle(c, h))) rc = c->inited ? TOR_GENERIC : TOR_IMPROPERSTATE;
    else {
        free(s->tag); free(s->desc); free(s->val);
        *s = c->secs[--c->nsecs];
        rc = save(c);   /* the handle stays open until closeSecret, but no longer finds anything */
    }
    pthread_mutex_unlock(&g_mx);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_elvitro_tabbedoutsdk_toa_1clientapi_toa_1clientapi_closeSecret(JNIEnv *env, jobject self, jint h)
{
    client_t *c = cl(env, self); int rc = TOR_GENERIC;
    pthread_mutex_lock(&g_mx);
    if (!c->inited) rc = TOR_IMPROPERSTATE;
    else if (h > 0 && h <= c->nhandles && c->handles[h - 1]) { c->handles[h - 1] = 0; rc = TOR_SUCCESS; }
    pthread_mutex_unlock(&g_mx);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_elvitro_tabbedoutsdk_toa_1clientapi_toa_1clientapi_enumSecrets(JNIEnv *env, jobject self, jobject cbk)
{
    client_t *c = cl(env, self); int *hs, n, i;
    pthread_mutex_lock(&g_mx);
    if (!c->inited) { pthread_mutex_unlock(&g_mx); return TOR_IMPROPERSTATE; }
    n = c->nsecs; hs = malloc((n + 1) * sizeof(int));
    for (i = 0; i < n; i++) hs[i] = handle_of(c, c->secs[i].id);
    pthread_mutex_unlock(&g_mx);
    /* the callback runs without the lock, so it may call getSecret */
    for (i = 0; cbk && i < n; i++) {
        jboolean more = (*env)->CallBooleanMethod(env, cbk, m_enum, (jint)hs[i]);
        if ((*env)->ExceptionCheck(env) || !more) break;
    }
    free(hs);
    return TOR_SUCCESS;
}

/* ---------- config: MIS host, MRD location, peer id ---------- */
static void mis_host(JNIEnv *env, client_t *c, char *out, size_t n)
{
    jstring key = (*env)->NewStringUTF(env, "toa.mis.host");
    jstring v = (*env)->CallStaticObjectMethod(env, c_system, m_getprop, key);
    char *s = NULL; const char *e;
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); v = NULL; }
    if (v) s = jdup(env, v);
    if (s && *s) snprintf(out, n, "%s", s);
    else if ((e = getenv("TOA_MIS_HOST")) && *e) snprintf(out, n, "%s", e);
    else snprintf(out, n, "%s", c->host ? c->host : "");
    free(s);
}
static jint put_mis(JNIEnv *env, jobject self, jobject sb, int url)
{
    char h[256], b[300];
    mis_host(env, cl(env, self), h, sizeof h);
    if (!*h) return TOR_CANTRESOLVEHOST;
    if (url) snprintf(b, sizeof b, "https://%s:443/", h); else snprintf(b, sizeof b, "%s", h);
    sbput(env, sb, b);
    return TOR_SUCCESS;
}
static jint put_mrd(JNIEnv *env, jobject self, jobject sb, int url)
{
    client_t *c = cl(env, self); char b[300];
    if (!c->host || !*c->host) return TOR_CANTRESOLVEHOST;
    if (url) snprintf(b, sizeof b, c->port > 0 ? "https://%s:%d/" : "https://%s/", c->host, c->port);
    else snprintf(b, sizeof b, c->port > 0 ? "%s:%d" : "%s", c->host, c->port);
    sbput(env, sb, b);
    return TOR_SUCCESS;
}
#define LOC(name, fn, url) JNIEXPORT jint JNICALL Java_com_elvitro_tabbedoutsdk_toa_1clientapi_toa_1clientapi_##name(JNIEnv *env, jobject self, jobject sb) { return fn(env, self, sb, url); }
/* no alternate config is ever installed, so the active config is the principal one */
LOC(getConfigMISLocation, put_mis, 0) LOC(getPrincipalMISLocation, put_mis, 0)
LOC(getConfigMISurl, put_mis, 1) LOC(getPrincipalMISurl, put_mis, 1)
LOC(getConfigMRDLocation, put_mrd, 0) LOC(getPrincipalMRDLocation, put_mrd, 0)
LOC(getConfigMRDurl, put_mrd, 1) LOC(getPrincipalMRDurl, put_mrd, 1)

JNIEXPORT jint JNICALL Java_com_elvitro_tabbedoutsdk_toa_1clientapi_toa_1clientapi_getPeerid(JNIEnv *env, jobject self, jobject sb)
{
    client_t *c = cl(env, self); char p[40];
    pthread_mutex_lock(&g_mx);
    snprintf(p, sizeof p, "%s", c->inited ? c->peerid : "");
    pthread_mutex_unlock(&g_mx);
    if (!*p) return TOR_IMPROPERSTATE;
    sbput(env, sb, p);
    return TOR_SUCCESS;
}

JNIEXPORT jboolean JNICALL Java_com_elvitro_tabbedoutsdk_toa_1clientapi_toa_1clientapi_hasAlternateConfig(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_elvitro_tabbedoutsdk_toa_1clientapi_toa_1clientapi_isAlternateConfigActive(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT jint JNICALL Java_com_elvitro_tabbedoutsdk_toa_1clientapi_toa_1clientapi_useAlternateConfig(JNIEnv *env, jobject self, jboolean use)
{
    return use ? TOR_NOALTCONFIG : TOR_SUCCESS;
}
JNIEXPORT jint JNICALL Java_com_elvitro_tabbedoutsdk_toa_1clientapi_toa_1clientapi_getAlternateConfigDescr(JNIEnv *env, jobject self, jobject sb) { return TOR_NOALTCONFIG; }

/* ---------- infrastructure and merchants ---------- */
JNIEXPORT jint JNICALL Java_com_elvitro_tabbedoutsdk_toa_1clientapi_toa_1clientapi_pingInfrastructure(JNIEnv *env, jobject self, jobject rcdesc)
{
    client_t *c = cl(env, self); char h[256], m[300]; struct addrinfo hints = {0}, *ai, *a; int fd = -1;
    struct timeval tv = { c->timeout > 0 ? (long)c->timeout : 30, 0 };
    mis_host(env, c, h, sizeof h);
    hints.ai_socktype = SOCK_STREAM;
    if (!*h || getaddrinfo(h, "443", &hints, &ai)) { snprintf(m, sizeof m, "can't resolve MIS host '%s'", h); return desc(env, self, rcdesc, TOR_CANTRESOLVEHOST, m); }
    for (a = ai; a; a = a->ai_next) {
        fd = socket(a->ai_family, a->ai_socktype, a->ai_protocol);
        if (fd < 0) continue;
        setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof tv);
        if (connect(fd, a->ai_addr, a->ai_addrlen) == 0) break;
        close(fd); fd = -1;
    }
    freeaddrinfo(ai);
    snprintf(m, sizeof m, fd >= 0 ? "MIS host %s:443 answers" : "can't connect to MIS host %s:443", h);
    if (fd >= 0) close(fd);
    return desc(env, self, rcdesc, fd >= 0 ? TOR_SUCCESS : TOR_CANTCONNECT, m);
}

/* merchant peer ids are "M" and 8 hex digits */
static int merch_ok(const char *m)
{
    int i;
    if (!m || m[0] != 'M' || strlen(m) != 9) return 0;
    for (i = 1; i < 9; i++) if (!isxdigit((unsigned char)m[i])) return 0;
    return 1;
}

JNIEXPORT jint JNICALL Java_com_elvitro_tabbedoutsdk_toa_1clientapi_toa_1clientapi_ping(JNIEnv *env, jobject self, jstring jpeer, jobject rcdesc)
{
    char *p = jdup(env, jpeer), m[128]; int rc = merch_ok(p) ? TOR_SUCCESS : TOR_UNKPEER;
    snprintf(m, sizeof m, rc ? "unknown peer '%.60s'" : "peer %s answers", p ? p : "");
    free(p);
    return desc(env, self, rcdesc, rc, m);
}

/* amounts are decimal strings in whole cents ("10", "10.5", "10.50", "10.500"); returns cents or -1 */
static long long cents(const char *s)
{
    long long v = 0; int dec = -1;
    if (!s || !*s) return -1;
    for (; *s; s++) {
        if (*s == '.' && dec < 0) { dec = 0; continue; }
        if (!isdigit((unsigned char)*s) || v > 100000000000LL) return -1;
        if (dec == 2) { if (*s != '0') return -1; continue; }
        v = v * 10 + (*s - '0'); if (dec >= 0) dec++;
    }
    while (dec < 2) { v *= 10; dec = dec < 0 ? 1 : dec + 1; }
    return v;
}
static void fmtc(char *b, long long c) { sprintf(b, "%lld.%02lld", c / 100, c % 100); }

/* checks a card: PAN (Luhn) and expiry month/year, not before this month; fills a short description of the medium */
static int card_ok(JNIEnv *env, jobject pi, char *medium, size_t n)
{
    char *pan = jfield(env, pi, f_pan), *mo = jfield(env, pi, f_expmo), *ye = jfield(env, pi, f_expye);
    int rc = TOR_SUCCESS, len = pan ? (int)strlen(pan) : 0, i, sum = 0, m = mo ? atoi(mo) : 0, yl = ye ? (int)strlen(ye) : 0;
    if (!pi) rc = TOR_FORMATBAD;
    else if (len < 12 || len > 19) rc = TOR_INVALIDCCNUMBER;
    else {
        for (i = 0; i < len && rc == 0; i++) {
            int d = pan[len - 1 - i] - '0';
            if (d < 0 || d > 9) rc = TOR_INVALIDCCNUMBER;
            else { if (i & 1) { d *= 2; if (d > 9) d -= 9; } sum += d; }
        }
        if (!rc && sum % 10) rc = TOR_INVALIDCCNUMBER;
        if (!rc && (m < 1 || m > 12 || (yl != 2 && yl != 4) || strspn(ye, "0123456789") != (size_t)yl)) rc = TOR_INVALIDCCEXP;
        if (!rc) {
            time_t now = time(NULL); struct tm tm; localtime_r(&now, &tm);
            if (((yl == 2 ? 2000 : 0) + atoi(ye)) * 12 + m < (tm.tm_year + 1900) * 12 + tm.tm_mon + 1) rc = TOR_INVALIDCCEXP;
        }
    }
    if (!rc) snprintf(medium, n, "card ending %s", pan + len - 4);
    free(pan); free(mo); free(ye);
    return rc;
}
/* checks the payment media of the 3/4 variants: cards and TO PayPal orders */
static int media_ok(JNIEnv *env, jobject list, char *medium, size_t n)
{
    jint cnt = list ? (*env)->CallIntMethod(env, list, m_list_size) : 0, i; int rc = TOR_SUCCESS;
    if (cnt <= 0) return TOR_FORMATBAD;
    for (i = 0; i < cnt && !rc; i++) {
        jobject o = (*env)->CallObjectMethod(env, list, m_list_get, i);
        jint t = o ? (*env)->CallIntMethod(env, o, m_pmt_type) : 0;
        if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); return TOR_FORMATBAD; }
        if (t == 1) rc = card_ok(env, (*env)->GetObjectField(env, o, f_pmtinfo), medium, n);
        else if (t == 2) {
            char *x = jfield(env, o, f_toxid);
            if (x && *x) snprintf(medium, n, "paypal order %.40s", x); else rc = TOR_FORMATBAD;
            free(x);
        } else rc = TOR_UNSUPPORTED;
        (*env)->DeleteLocalRef(env, o);
    }
    return rc;
}

static tab_t *find_tab(const char *merch, const char *code)
{
    tab_t *t;
    for (t = g_tabs; t; t = t->next) if (!strcmp(t->merch, merch) && !strcmp(t->code, code)) return t;
    return NULL;
}
/* looks a tab up for a call; returns its rc and writes the text */
static int lookup(const char *merch, const char *code, const char *native, tab_t **out, char *m, size_t n)
{
    tab_t *t;
    *out = NULL;
    if (!merch || !code) { snprintf(m, n, "merchant id and tab id are required"); return TOR_FORMATBAD; }
    if (!merch_ok(merch)) { snprintf(m, n, "unknown peer '%.60s'", merch); return TOR_UNKPEER; }
    t = find_tab(merch, code);
    if (!t || (native && *native && strcmp(native, t->native))) { snprintf(m, n, "no tab '%.20s' at merchant %s", code, merch); return TOR_UNKTAB; }
    *out = t;
    if (t->closed) { snprintf(m, n, "tab %s at merchant %s is %s", code, merch, t->cancelled ? "cancelled" : "closed"); return TOR_TABCLOSED; }
    return TOR_SUCCESS;
}

static int open_tab(JNIEnv *env, jobject self, jobject rcdesc, jstring jmerch, const char *medium, int rcmedium, int immediate, jobject sbtab, jobject sbnative)
{
    char *merch = jdup(env, jmerch), m[200], code[8], native[24]; unsigned char r[12]; int rc, i;
    static const char al[] = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    tab_t *t;
    if (!merch) { rc = TOR_FORMATBAD; snprintf(m, sizeof m, "merchant id is required"); }
    else if (!merch_ok(merch)) { rc = TOR_UNKPEER; snprintf(m, sizeof m, "unknown peer '%.60s'", merch); }
    else if (rcmedium) { rc = rcmedium; snprintf(m, sizeof m, "payment medium refused"); }
    else {
        pthread_mutex_lock(&g_mx);
        do {
            rnd(r, sizeof r);
            for (i = 0; i < 5; i++) code[i] = al[r[i] % 32];
            code[5] = 0;
        } while (find_tab(merch, code));
        snprintf(native, sizeof native, "N%02x%02x%02x%02x%02x%02x%02x", r[5], r[6], r[7], r[8], r[9], r[10], r[11]);
        t = calloc(1, sizeof *t);
        snprintf(t->merch, sizeof t->merch, "%s", merch); strcpy(t->code, code); strcpy(t->native, native);
        snprintf(t->medium, sizeof t->medium, "%s", medium); t->immediate = immediate;
        t->next = g_tabs; g_tabs = t;
        pthread_mutex_unlock(&g_mx);
        sbput(env, sbtab, code); sbput(env, sbnative, native);
        rc = TOR_SUCCESS; snprintf(m, sizeof m, "tab %s (native %s) open at merchant %s, %s", code, native, merch, medium);
    }
    free(merch);
    return desc(env, self, rcdesc, rc, m);
}

#define NM(name) Java_com_elvitro_tabbedoutsdk_toa_1clientapi_toa_1clientapi_##name
JNIEXPORT jint JNICALL NM(openTabReservation)(JNIEnv *env, jobject self, jstring merch, jobject pi, jobject tabId, jobject nativeId, jobject rcdesc)
{
    char medium[64] = ""; int rc = card_ok(env, pi, medium, sizeof medium);
    return open_tab(env, self, rcdesc, merch, medium, rc, 0, tabId, nativeId);
}
JNIEXPORT jint JNICALL NM(openTabReservation3)(JNIEnv *env, jobject self, jstring merch, jobject list, jobject tabId, jobject nativeId, jobject rcdesc)
{
    char medium[64] = ""; int rc = media_ok(env, list, medium, sizeof medium);
    return open_tab(env, self, rcdesc, merch, medium, rc, 0, tabId, nativeId);
}
/* no context types are defined beyond the base, so the contexts change nothing */
JNIEXPORT jint JNICALL NM(openTabReservation4)(JNIEnv *env, jobject self, jstring merch, jobject list, jobject ctx, jobject tabId, jobject nativeId, jobject rcdesc)
{
    char medium[64] = ""; int rc = media_ok(env, list, medium, sizeof medium);
    return open_tab(env, self, rcdesc, merch, medium, rc, 0, tabId, nativeId);
}
/* opens a tab that the merchant settles on the given medium when it closes the order */
JNIEXPORT jint JNICALL NM(payImmediate)(JNIEnv *env, jobject self, jstring merch, jobject list, jobject ctx, jobject tabId, jobject nativeId, jobject rcdesc)
{
    char medium[64] = ""; int rc = media_ok(env, list, medium, sizeof medium);
    return open_tab(env, self, rcdesc, merch, medium, rc, 1, tabId, nativeId);
}

/* the items the merchant's point of sale (the backend stand-in's, in this process) has rung up on a tab; 0 without it */
static jint pos_items(JNIEnv *env, const char *native)
{
    jclass c = (*env)->FindClass(env, "com/elvitro/standin/StandIns");
    jmethodID get = c ? (*env)->GetStaticMethodID(env, c, "posItems", "(Ljava/lang/String;)I") : NULL;
    jint n = get ? (*env)->CallStaticIntMethod(env, c, get, (*env)->NewStringUTF(env, native)) : 0;
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); n = 0; }
    return n;
}

JNIEXPORT jint JNICALL NM(cancelTabReservation)(JNIEnv *env, jobject self, jstring jmerch, jstring jtab, jstring jnative, jobject rcdesc)
{
    char *merch = jdup(env, jmerch), *code = jdup(env, jtab), *native = jdup(env, jnative), m[200]; tab_t *t; int rc;
    pthread_mutex_lock(&g_mx);
    rc = lookup(merch, code, native, &t, m, sizeof m);
    if (!rc && pos_items(env, t->native) > 0) { rc = TOR_TABLINKED; snprintf(m, sizeof m, "tab %s at merchant %s has items rung up", code, merch); }
    else if (!rc) { t->closed = t->cancelled = 1; snprintf(m, sizeof m, "tab %s at merchant %s cancelled", code, merch); }
    pthread_mutex_unlock(&g_mx);
    free(merch); free(code); free(native);
    return desc(env, self, rcdesc, rc, m);
}

static void add_item(JNIEnv *env, jobject items, int k, const char *s1, int status, const char *s2)
{
    jobject o = (*env)->NewObject(env, ti[k].c, ti[k].ctor); jstring a;
    if (k == TI_STATUS) (*env)->CallVoidMethod(env, o, ti[k].set1, (jint)status);
    else if (ti[k].set1) { a = (*env)->NewStringUTF(env, s1); (*env)->CallVoidMethod(env, o, ti[k].set1, a); (*env)->DeleteLocalRef(env, a); }
    a = (*env)->NewStringUTF(env, s2); (*env)->CallVoidMethod(env, o, ti[k].set2, a); (*env)->DeleteLocalRef(env, a);
    (*env)->CallBooleanMethod(env, items, m_list_add, o);
    (*env)->DeleteLocalRef(env, o);
}

JNIEXPORT jint JNICALL NM(queryTab)(JNIEnv *env, jobject self, jstring jmerch, jstring jtab, jstring jnative, jobject info, jobject rcdesc)
{
    char *merch = jdup(env, jmerch), *code = jdup(env, jtab), *native = jdup(env, jnative), m[200], a[32], d[64];
    tab_t *t, snap; pmt_t *pm = NULL; int rc, i; long long tips = 0;
    pthread_mutex_lock(&g_mx);
    rc = lookup(merch, code, native, &t, m, sizeof m);
    if (t) {
        snap = *t; pm = malloc((t->npm + 1) * sizeof(pmt_t)); memcpy(pm, t->pm, t->npm * sizeof(pmt_t));
        if (!rc) snprintf(m, sizeof m, "tab %s at merchant %s is open", code, merch);
    }
    pthread_mutex_unlock(&g_mx);
    if (t && info) {
        jobject items = (*env)->CallObjectMethod(env, info, m_items);
        add_item(env, items, TI_NATIVEID, NULL, 0, snap.native);
        add_item(env, items, TI_STATUS, NULL, snap.closed ? TOR_TABCLOSED : TOR_TABOPEN, snap.cancelled ? "cancelled" : snap.closed ? "paid" : snap.immediate ? "open, pay immediate" : "open");
        if (snap.hastotal) { fmtc(a, snap.total); add_item(env, items, TI_TOTAL, "total", 0, a); }
        for (i = 0; i < snap.npm; i++) {
            fmtc(a, pm[i].amt); snprintf(d, sizeof d, "payment %s", pm[i].auth);
            add_item(env, items, TI_PARPMT, d, 0, a); tips += pm[i].tip;
        }
        if (tips) { fmtc(a, tips); add_item(env, items, TI_GRATUITY, "tip", 0, a); }
        if (*snap.alert) add_item(env, items, TI_GENERIC, NULL, 0, snap.alert);
        (*env)->DeleteLocalRef(env, items);
    }
    free(pm); free(merch); free(code); free(native);
    return desc(env, self, rcdesc, rc, m);
}

/* a payment: totalBeforeTip must be the tab's balance (the first payment sets the check total),
   the payment must be above 0 and at most that balance; a balance of 0 closes the tab */
static int pay(JNIEnv *env, jobject self, jstring jmerch, jstring jtab, jstring jnative, const char *medium, int rcmedium,
               jstring jtotal, jstring jamt, jstring jadd, jobject sbauth, jobject rcdesc)
{
    char *merch = jdup(env, jmerch), *code = jdup(env, jtab), *native = jdup(env, jnative);
    char *st = jdup(env, jtotal), *sa = jdup(env, jamt), *sd = jdup(env, jadd), m[240], auth[8] = "", b1[32], b2[32];
    long long total = cents(st), amt = cents(sa), add = sd && *sd ? cents(sd) : 0, bal; tab_t *t; int rc, i;
    unsigned char r[6];
    pthread_mutex_lock(&g_mx);
    rc = lookup(merch, code, native, &t, m, sizeof m);
    if (!rc && rcmedium) { rc = rcmedium; snprintf(m, sizeof m, "payment medium refused"); }
    else if (!rc && (total < 0 || amt <= 0 || add < 0)) { rc = TOR_PMTAMTBAD; snprintf(m, sizeof m, "bad amounts: total '%.20s', payment '%.20s', additional '%.20s'", st ? st : "", sa ? sa : "", sd ? sd : ""); }
    else if (!rc) {
        bal = t->hastotal ? t->total - t->paid : total;
        fmtc(b1, bal); fmtc(b2, total);
        if (total != bal) { rc = TOR_TOTAL_MISMATCH; snprintf(m, sizeof m, "total before tip %s doesn't match the tab's balance %s", b2, b1); }
        else if (amt > bal) { rc = TOR_PMTAMTBAD; fmtc(b2, amt); snprintf(m, sizeof m, "payment %s is more than the balance %s", b2, b1); }
        else {
            static const char al[] = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
            rnd(r, 6);
            for (i = 0; i < 6; i++) auth[i] = al[r[i] % 32];
            auth[6] = 0;
            if (!t->hastotal) { t->hastotal = 1; t->total = total; }
            t->pm = realloc(t->pm, (t->npm + 1) * sizeof(pmt_t));
            t->pm[t->npm].amt = amt; t->pm[t->npm].tip = add; strcpy(t->pm[t->npm].auth, auth); t->npm++;
            t->paid += amt;
            if (t->paid == t->total) t->closed = 1;
            fmtc(b1, amt); fmtc(b2, t->total - t->paid);
            snprintf(m, sizeof m, "paid %s with %s, auth %s, balance %s", b1, medium, auth, b2);
        }
    }
    pthread_mutex_unlock(&g_mx);
    if (!rc) sbput(env, sbauth, auth);
    free(merch); free(code); free(native); free(st); free(sa); free(sd);
    return desc(env, self, rcdesc, rc, m);
}
JNIEXPORT jint JNICALL NM(payTab)(JNIEnv *env, jobject self, jstring merch, jstring tab, jstring native, jobject pi, jstring total, jstring amt, jstring add, jobject auth, jobject rcdesc)
{
    char medium[64] = ""; int rc = card_ok(env, pi, medium, sizeof medium);
    return pay(env, self, merch, tab, native, medium, rc, total, amt, add, auth, rcdesc);
}
JNIEXPORT jint JNICALL NM(payTab3)(JNIEnv *env, jobject self, jstring merch, jstring tab, jstring native, jobject list, jstring total, jstring amt, jstring add, jobject auth, jobject rcdesc)
{
    char medium[64] = ""; int rc = media_ok(env, list, medium, sizeof medium);
    return pay(env, self, merch, tab, native, medium, rc, total, amt, add, auth, rcdesc);
}

/* puts a message for the staff on an open tab, or takes it off (remove) */
JNIEXPORT jint JNICALL NM(alertStaff)(JNIEnv *env, jobject self, jstring jmerch, jstring jtab, jstring jnative, jboolean remove, jstring jmsg, jobject rcdesc)
{
    char *merch = jdup(env, jmerch), *code = jdup(env, jtab), *native = jdup(env, jnative), *msg = jdup(env, jmsg), m[200]; tab_t *t; int rc;
    pthread_mutex_lock(&g_mx);
    rc = lookup(merch, code, native, &t, m, sizeof m);
    if (!rc) {
        snprintf(t->alert, sizeof t->alert, "%s", remove || !msg ? "" : msg);
        snprintf(m, sizeof m, remove ? "staff alert on tab %s removed" : "staff alerted on tab %s", code);
    }
    pthread_mutex_unlock(&g_mx);
    free(merch); free(code); free(native); free(msg);
    return desc(env, self, rcdesc, rc, m);
}
