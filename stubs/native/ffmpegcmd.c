/*
 * Stands in for libffmpegcmd.so, the native side of com.syvivel.ffmpeg.FFmpegUtils.
 * playMyMedia(argc, argv) runs the host's ffmpeg program with that argv (stdin from /dev/null)
 * on the calling thread and returns its exit code. Progress goes to onCutMusicCallBack(ms, 0),
 * read from ffmpeg's -progress output (out_time_us); a failed run that was not stopped reports
 * (-1000, -1000) once. stopFFmpegRun(1) stops the running command of that FFmpegUtils object
 * (SIGINT) and keeps later runs from starting; stopFFmpegRun(0) clears the request.
 * Debian's ffmpeg has no AMR-NB encoder: an output ending in ".amr" is written by ffmpeg as a
 * WAV beside it, then encoded by sox (-t amr-nb) to the asked path.
 */
#include <jni.h>

#include <errno.h>
#include <fcntl.h>
#include <pthread.h>
#include <signal.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <unistd.h>

extern char **environ;

#define ERROR_FRAME (-1000)

/* One entry per FFmpegUtils object: its running child and its stop request. */
struct run_state {
    jweak owner;
    pid_t pid;
    int stopped;
    struct run_state *next;
};

static struct run_state *states;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* Finds the object's entry (taking over one whose object is gone); call with lock held. */
static struct run_state *state_of(JNIEnv *env, jobject self) {
    struct run_state *free_slot = NULL;
    for (struct run_state *s = states; s; s = s->next) {
        if ((*env)->IsSameObject(env, s->owner, self)) {
            return s;
        }
        if (!free_slot && s->pid == 0 && (*env)->IsSameObject(env, s->owner, NULL)) {
            free_slot = s;
        }
    }
    if (free_slot) {
        (*env)->DeleteWeakGlobalRef(env, free_slot->owner);
    } else {
        free_slot = calloc(1, sizeof(*free_slot));
        free_slot->next = states;
        states = free_slot;
    }
    free_slot->owner = (*env)->NewWeakGlobalRef(env, self);
    free_slot->pid = 0;
    free_slot->stopped = 0;
    return free_slot;
}

static void report(JNIEnv *env, jobject self, jmethodID callback, int progress, int max) {
    if (callback) {
        (*env)->CallIntMethod(env, self, callback, progress, max);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
            (*env)->ExceptionClear(env);
        }
    }
}

JNIEXPORT jint JNICALL
Java_com_syvivel_ffmpeg_FFmpegUtils_stopFFmpegRun(JNIEnv *env, jobject self, jint state) {
    pthread_mutex_lock(&lock);
    struct run_state *s = state_of(env, self);
    s->stopped = state == 1;
    if (s->stopped && s->pid > 0) {
        kill(s->pid, SIGINT);
    }
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_syvivel_ffmpeg_FFmpegUtils_playMyMedia(JNIEnv *env, jobject self, jint argc, jobjectArray argv) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID callback = (*env)->GetMethodID(env, cls, "onCutMusicCallBack", "(II)I");
    if (!callback) {
        (*env)->ExceptionClear(env);
    }
    int n = argv ? (*env)->GetArrayLength(env, argv) : 0;
    if (argc < n) {
        n = argc;
    }
    /* ffmpeg, the shim's own options, then the caller's arguments after argv[0] unchanged. */
    const char *extra[] = {"-nostdin", "-nostats", "-hide_banner", "-loglevel", "error", "-progress", "pipe:3"};
    int n_extra = sizeof(extra) / sizeof(extra[0]);
    char **args = calloc(n + n_extra + 2, sizeof(char *));
    int k = 0;
    args[k++] = strdup("ffmpeg");
    for (int i = 0; i < n_extra; i++) {
        args[k++] = strdup(extra[i]);
    }
    for (int i = 1; i < n; i++) {
        jstring item = (jstring) (*env)->GetObjectArrayElement(env, argv, i);
        const char *chars = item ? (*env)->GetStringUTFChars(env, item, NULL) : NULL;
        args[k++] = strdup(chars ? chars : "");
        if (chars) {
            (*env)->ReleaseStringUTFChars(env, item, chars);
        }
        if (item) {
            (*env)->DeleteLocalRef(env, item);
        }
    }
    args[k] = NULL;
    /* AMR output: ffmpeg writes <out>.wav, sox encodes it to <out> once ffmpeg is done. */
    char *amr = NULL;
    size_t len = k > 1 ? strlen(args[k - 1]) : 0;
    if (len > 4 && strcmp(args[k - 1] + len - 4, ".amr") == 0) {
        amr = args[k - 1];
        args[k - 1] = malloc(len + 5);
        sprintf(args[k - 1], "%s.wav", amr);
    }

    int result = -1;
    int fds[2] = {-1, -1};
    posix_spawn_file_actions_t actions;
    posix_spawn_file_actions_init(&actions);
    pthread_mutex_lock(&lock);
    struct run_state *s = state_of(env, self);
    if (s->stopped) {
        /* Stopped before it started: nothing runs. */
        pthread_mutex_unlock(&lock);
        result = 255;
        goto done;
    }
    if (pipe(fds) != 0) {
        pthread_mutex_unlock(&lock);
        goto failed;
    }
    fcntl(fds[0], F_SETFD, FD_CLOEXEC);
    posix_spawn_file_actions_addopen(&actions, 0, "/dev/null", O_RDONLY, 0);
    posix_spawn_file_actions_addopen(&actions, 1, "/dev/null", O_WRONLY, 0);
    posix_spawn_file_actions_adddup2(&actions, fds[1], 3);
    pid_t pid;
    int spawned = posix_spawnp(&pid, "ffmpeg", &actions, NULL, args, environ);
    close(fds[1]);
    if (spawned != 0) {
        pthread_mutex_unlock(&lock);
        close(fds[0]);
        goto failed;
    }
    s->pid = pid;
    pthread_mutex_unlock(&lock);

    FILE *progress = fdopen(fds[0], "r");
    char line[256];
    while (fgets(line, sizeof(line), progress)) {
        if (strncmp(line, "out_time_us=", 12) == 0 && line[12] != 'N') {
            long long us = atoll(line + 12);
            report(env, self, callback, (int) (us / 1000), 0);
        }
    }
    fclose(progress);
    int status = 0;
    while (waitpid(pid, &status, 0) < 0 && errno == EINTR) {
    }
    result = WIFEXITED(status) ? WEXITSTATUS(status) : 128 + WTERMSIG(status);
    if (amr) {
        if (result == 0) {
            char *sox[] = {"sox", args[k - 1], "-t", "amr-nb", amr, NULL};
            result = posix_spawnp(&pid, "sox", NULL, NULL, sox, environ) != 0 ? 127
                    : (waitpid(pid, &status, 0) > 0 && WIFEXITED(status) ? WEXITSTATUS(status) : 1);
        }
        unlink(args[k - 1]);
    }

    pthread_mutex_lock(&lock);
    s->pid = 0;
    int stopped = s->stopped;
    pthread_mutex_unlock(&lock);
    if (result != 0 && !stopped) {
        report(env, self, callback, ERROR_FRAME, ERROR_FRAME);
    }
    goto done;

failed:
    perror("ffmpegcmd: ffmpeg");
    report(env, self, callback, ERROR_FRAME, ERROR_FRAME);
done:
    posix_spawn_file_actions_destroy(&actions);
    for (int i = 0; i < k; i++) {
        free(args[i]);
    }
    free(args);
    free(amr);
    return result;
}
