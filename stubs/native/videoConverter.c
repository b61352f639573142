/* Stand-in for the native .264 converter (libvideoConverter.so) behind
 * com.dorleDor.ConvertVideoFile.stringFromJNI: it hands the split on to Debian's ffmpeg. For <dir>/<name>.264 the
 * video stream is copied into <dir>/<name>1.mp4 and the audio into <dir>/<name>.wav (silence as long as the video,
 * measured with ffprobe, where the recording has no audio track), the files the caller then muxes. Answers
 * "Success" only when ffmpeg succeeded, else the reason (and leaves neither file). The tools run without a shell. */
#define _GNU_SOURCE /* pipe2 */
#include <jni.h>
#include <fcntl.h>
#include <spawn.h>
#include <stdio.h>
#include <string.h>
#include <sys/wait.h>
#include <unistd.h>

#define FFMPEG "/usr/bin/ffmpeg"
#define FFPROBE "/usr/bin/ffprobe"

extern char **environ;

/* Runs argv[0] and waits for it; its first line of output goes to out when out is given. Returns its exit
 * status, -1 when it didn't run. */
static int run(char *const argv[], char *out, size_t size) {
    int fds[2], status;
    pid_t pid;
    posix_spawn_file_actions_t fa;
    char buf[256];
    size_t len = 0;
    ssize_t r;

    if (pipe2(fds, O_CLOEXEC) != 0) return -1;
    posix_spawn_file_actions_init(&fa);
    posix_spawn_file_actions_adddup2(&fa, fds[1], 1);
    int err = posix_spawn(&pid, argv[0], &fa, NULL, argv, environ);
    posix_spawn_file_actions_destroy(&fa);
    close(fds[1]);
    while ((r = read(fds[0], buf, sizeof buf)) > 0)
        for (ssize_t i = 0; out != NULL && i < r && len + 1 < size; i++) out[len++] = buf[i];
    close(fds[0]);
    if (out != NULL) out[len] = '\0', out[strcspn(out, "\r\n")] = '\0';
    if (err != 0 || waitpid(pid, &status, 0) < 0) return -1;
    return WIFEXITED(status) ? WEXITSTATUS(status) : -1;
}

JNIEXPORT jstring JNICALL
Java_com_dorleDor_ConvertVideoFile_stringFromJNI(JNIEnv *env, jobject self, jstring filePath) {
    const char *in = (*env)->GetStringUTFChars(env, filePath, NULL);
    int n = (int) strlen(in);
    char video[4096], audio[4096], probe[64];
    const char *result = "Success";

    if (n < 4 || strcmp(in + n - 4, ".264") != 0 || n >= 4000) {
        result = "Not a .264 file";
    } else {
        snprintf(video, sizeof video, "%.*s1.mp4", n - 4, in);
        snprintf(audio, sizeof audio, "%.*s.wav", n - 4, in);
        char *copy[] = {FFMPEG, "-nostdin", "-y", "-loglevel", "error", "-i", (char *) in, "-map", "0:v:0", "-c", "copy",
                        video, NULL};
        char *hasAudio[] = {FFPROBE, "-v", "error", "-select_streams", "a", "-show_entries", "stream=index", "-of",
                            "csv=p=0", (char *) in, NULL};
        char *extract[] = {FFMPEG, "-nostdin", "-y", "-loglevel", "error", "-i", (char *) in, "-map", "0:a:0", audio,
                           NULL};
        char *length[] = {FFPROBE, "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", video, NULL};
        char *silence[] = {FFMPEG, "-nostdin", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                           "anullsrc=r=8000:cl=mono", "-t", probe, audio, NULL};
        if (run(copy, NULL, 0) != 0) {
            result = "ffmpeg could not read the video";
        } else if (run(hasAudio, probe, sizeof probe) == 0 && probe[0] != '\0') {
            if (run(extract, NULL, 0) != 0) result = "ffmpeg could not read the audio";
        } else if (run(length, probe, sizeof probe) != 0 || probe[0] == '\0') {
            result = "ffprobe could not measure the video";
        } else if (run(silence, NULL, 0) != 0) {
            result = "ffmpeg could not write the audio";
        }
        if (strcmp(result, "Success") != 0) unlink(video), unlink(audio); /* nothing half made stays */
    }
    (*env)->ReleaseStringUTFChars(env, filePath, in);
    return (*env)->NewStringUTF(env, result);
}
