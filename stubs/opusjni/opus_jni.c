/*
 * Stand-in for the missing "opusJNI" library: the JNI side of renteria.OpusLibrary, written from
 * that class's native declarations, handing every call to libopus (Debian's libopus0/libopus-dev).
 * The Maven build compiles it with gcc into target/native/libopusJNI.so.
 *
 * Handles are pointers to a small struct holding the libopus state and its format. PCM is 16-bit
 * signed samples, interleaved, in the machine's byte order (little-endian on x86 and Arm).
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <opus/opus.h>

/* The longest Opus frame is 120 ms. */
#define MAX_FRAME_MS 120

typedef struct {
    OpusEncoder *encoder;
    int channels;
} EncoderHandle;

typedef struct {
    OpusDecoder *decoder;
    int sampleRate;
    int channels;
} DecoderHandle;

static jbyteArray toByteArray(JNIEnv *env, const void *data, int length)
{
    jbyteArray array = (*env)->NewByteArray(env, length);
    if (array != NULL) {
        (*env)->SetByteArrayRegion(env, array, 0, length, (const jbyte *) data);
    }
    return array;
}

/* Returns 0 when libopus refuses the format or the application. */
JNIEXPORT jlong JNICALL Java_renteria_OpusLibrary_encoderCreate(JNIEnv *env, jclass cls,
        jint sampleRate, jint numChannels, jint application)
{
    int error;
    EncoderHandle *handle;
    OpusEncoder *encoder = opus_encoder_create(sampleRate, numChannels, application, &error);
    if (error != OPUS_OK) {
        return 0;
    }
    handle = malloc(sizeof(EncoderHandle));
    handle->encoder = encoder;
    handle->channels = numChannels;
    return (jlong) (intptr_t) handle;
}

/* Encodes the first `bytes` bytes of input (one frame of PCM); null when libopus fails. */
JNIEXPORT jbyteArray JNICALL Java_renteria_OpusLibrary_encoderEncode(JNIEnv *env, jclass cls,
        jlong encoder, jbyteArray input, jint bytes, jint max_data_bytes)
{
    EncoderHandle *handle = (EncoderHandle *) (intptr_t) encoder;
    int frameSize = bytes / (2 * handle->channels);
    unsigned char *output = malloc(max_data_bytes);
    jbyte *pcm = (*env)->GetByteArrayElements(env, input, NULL);
    jbyteArray result = NULL;
    int length = opus_encode(handle->encoder, (const opus_int16 *) pcm, frameSize, output, max_data_bytes);
    (*env)->ReleaseByteArrayElements(env, input, pcm, JNI_ABORT);
    if (length >= 0) {
        result = toByteArray(env, output, length);
    }
    free(output);
    return result;
}

JNIEXPORT void JNICALL Java_renteria_OpusLibrary_encoderDestroy(JNIEnv *env, jclass cls, jlong encoder)
{
    EncoderHandle *handle = (EncoderHandle *) (intptr_t) encoder;
    opus_encoder_destroy(handle->encoder);
    free(handle);
}

/* Quality runs from 0.0 to 1.0 and maps onto libopus's complexity, 0 to 10. */
JNIEXPORT void JNICALL Java_renteria_OpusLibrary_encoderSetQuality(JNIEnv *env, jclass cls,
        jlong encoder, jdouble quality)
{
    EncoderHandle *handle = (EncoderHandle *) (intptr_t) encoder;
    int complexity = (int) (quality * 10.0 + 0.5);
    if (complexity < 0) complexity = 0;
    if (complexity > 10) complexity = 10;
    opus_encoder_ctl(handle->encoder, OPUS_SET_COMPLEXITY(complexity));
}

/* A percentage above 0 turns in-band FEC on, tuned for that packet loss; 0 turns it off. */
JNIEXPORT void JNICALL Java_renteria_OpusLibrary_encoderActivateFEC(JNIEnv *env, jclass cls,
        jlong encoder, jint percentage)
{
    EncoderHandle *handle = (EncoderHandle *) (intptr_t) encoder;
    opus_encoder_ctl(handle->encoder, OPUS_SET_INBAND_FEC(percentage > 0 ? 1 : 0));
    opus_encoder_ctl(handle->encoder, OPUS_SET_PACKET_LOSS_PERC(percentage));
}

JNIEXPORT jdouble JNICALL Java_renteria_OpusLibrary_encoderGetQuality(JNIEnv *env, jclass cls, jlong encoder)
{
    EncoderHandle *handle = (EncoderHandle *) (intptr_t) encoder;
    opus_int32 complexity = 0;
    opus_encoder_ctl(handle->encoder, OPUS_GET_COMPLEXITY(&complexity));
    return complexity / 10.0;
}

/* The application is an encoder setting; the decoder takes none. */
JNIEXPORT jlong JNICALL Java_renteria_OpusLibrary_decoderCreate(JNIEnv *env, jclass cls,
        jint sampleRate, jint numChannels, jint application)
{
    int error;
    DecoderHandle *handle;
    OpusDecoder *decoder = opus_decoder_create(sampleRate, numChannels, &error);
    if (error != OPUS_OK) {
        return 0;
    }
    handle = malloc(sizeof(DecoderHandle));
    handle->decoder = decoder;
    handle->sampleRate = sampleRate;
    handle->channels = numChannels;
    return (jlong) (intptr_t) handle;
}

/*
 * Decodes one packet to PCM; null when libopus fails. Null data conceals one lost frame. With
 * decode_fec the packet's in-band FEC data restores the frame lost before it, which is taken to be
 * as long as this packet's own frame (libopus conceals it when the packet carries no FEC data).
 */
JNIEXPORT jbyteArray JNICALL Java_renteria_OpusLibrary_decoderDecode2(JNIEnv *env, jclass cls,
        jlong decoder, jbyteArray data, jboolean decode_fec)
{
    DecoderHandle *handle = (DecoderHandle *) (intptr_t) decoder;
    int frameSize = handle->sampleRate * MAX_FRAME_MS / 1000;
    opus_int16 *pcm;
    jbyte *packet = NULL;
    int length = 0;
    int samples;
    jbyteArray result = NULL;

    if (data != NULL) {
        length = (*env)->GetArrayLength(env, data);
        packet = (*env)->GetByteArrayElements(env, data, NULL);
        if (decode_fec) {
            int packetSamples = opus_decoder_get_nb_samples(handle->decoder, (const unsigned char *) packet, length);
            if (packetSamples > 0) {
                frameSize = packetSamples;
            }
        }
    } else {
        /* Concealment: one frame of the last packet's length. */
        opus_int32 lastSize = 0;
        opus_decoder_ctl(handle->decoder, OPUS_GET_LAST_PACKET_DURATION(&lastSize));
        if (lastSize > 0) {
            frameSize = lastSize;
        }
    }

    pcm = malloc(sizeof(opus_int16) * frameSize * handle->channels);
    samples = opus_decode(handle->decoder, (const unsigned char *) packet, length, pcm, frameSize, decode_fec ? 1 : 0);
    if (packet != NULL) {
        (*env)->ReleaseByteArrayElements(env, data, packet, JNI_ABORT);
    }
    if (samples >= 0) {
        result = toByteArray(env, pcm, samples * handle->channels * (int) sizeof(opus_int16));
    }
    free(pcm);
    return result;
}

JNIEXPORT void JNICALL Java_renteria_OpusLibrary_decoderDestroy(JNIEnv *env, jclass cls, jlong decoder)
{
    DecoderHandle *handle = (DecoderHandle *) (intptr_t) decoder;
    opus_decoder_destroy(handle->decoder);
    free(handle);
}
