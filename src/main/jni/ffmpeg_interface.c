/*
 * Native side of com.soldanix.base.ffmpeg.H264Decoder: decodes one H.264 I-frame (Annex-B) with
 * libavcodec and converts it with libswscale to RGB565 little-endian, as Bitmap.Config.RGB_565
 * expects from copyPixelsFromBuffer.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <libavcodec/avcodec.h>
#include <libswscale/swscale.h>

static AVCodecContext *ctx;
static AVFrame *frame;
static struct SwsContext *sws;

/* Decodes the whole buffer into frame; returns 0 on success. */
static int decode(JNIEnv *env, jbyteArray in_buf, jint len)
{
	AVPacket *pkt;
	uint8_t *data;
	int ret;

	if (in_buf == NULL || len <= 0 || len > (*env)->GetArrayLength(env, in_buf))
		return -1;
	if (ctx == NULL) {
		const AVCodec *codec = avcodec_find_decoder(AV_CODEC_ID_H264);
		if (codec == NULL || (ctx = avcodec_alloc_context3(codec)) == NULL)
			return -1;
		if (avcodec_open2(ctx, codec, NULL) < 0) {
			avcodec_free_context(&ctx);
			return -1;
		}
		frame = av_frame_alloc();
	}
	data = calloc(1, len + AV_INPUT_BUFFER_PADDING_SIZE);
	pkt = av_packet_alloc();
	if (data == NULL || pkt == NULL || frame == NULL) {
		free(data);
		av_packet_free(&pkt);
		return -1;
	}
	(*env)->GetByteArrayRegion(env, in_buf, 0, len, (jbyte *)data);
	pkt->data = data;
	pkt->size = len;
	/* One frame in, then drain so a lone I-frame comes out at once. */
	avcodec_send_packet(ctx, pkt);
	avcodec_send_packet(ctx, NULL);
	ret = avcodec_receive_frame(ctx, frame);
	avcodec_flush_buffers(ctx);
	av_packet_free(&pkt);
	free(data);
	return ret;
}

JNIEXPORT jint JNICALL Java_com_soldanix_base_ffmpeg_H264Decoder_h264Init(JNIEnv *env,
		jclass cls, jbyteArray in_buf, jint len, jintArray width_height, jint width_height_len)
{
	jint wh[2];

	if (decode(env, in_buf, len) < 0 || width_height == NULL || width_height_len < 2)
		return -1;
	wh[0] = frame->width;
	wh[1] = frame->height;
	(*env)->SetIntArrayRegion(env, width_height, 0, 2, wh);
	return frame->width * frame->height * 2;
}

JNIEXPORT jint JNICALL Java_com_soldanix_base_ffmpeg_H264Decoder_h264DecodeFrame(JNIEnv *env,
		jclass cls, jbyteArray in_buf, jint len, jbyteArray out_buf, jint out_buf_len)
{
	uint8_t *dst[4] = { NULL };
	int dst_linesize[4] = { 0 };
	int size;
	jbyte *out;

	if (decode(env, in_buf, len) < 0)
		return -1;
	size = frame->width * frame->height * 2;
	if (out_buf == NULL || out_buf_len < size || (*env)->GetArrayLength(env, out_buf) < size)
		return -1;
	sws = sws_getCachedContext(sws, frame->width, frame->height, frame->format,
			frame->width, frame->height, AV_PIX_FMT_RGB565LE, SWS_POINT, NULL, NULL, NULL);
	if (sws == NULL)
		return -1;
	out = (*env)->GetPrimitiveArrayCritical(env, out_buf, NULL);
	if (out == NULL)
		return -1;
	dst[0] = (uint8_t *)out;
	dst_linesize[0] = frame->width * 2;
	sws_scale(sws, (const uint8_t * const *)frame->data, frame->linesize, 0, frame->height,
			dst, dst_linesize);
	(*env)->ReleasePrimitiveArrayCritical(env, out_buf, out, 0);
	return size;
}

JNIEXPORT jboolean JNICALL Java_com_soldanix_base_ffmpeg_H264Decoder_h264IsVideoFrame(JNIEnv *env,
		jclass cls, jbyteArray in_buf, jint len)
{
	jbyte *b;
	jint i;
	jboolean video = JNI_FALSE;

	if (in_buf == NULL || len <= 0 || len > (*env)->GetArrayLength(env, in_buf))
		return JNI_FALSE;
	b = (*env)->GetPrimitiveArrayCritical(env, in_buf, NULL);
	if (b == NULL)
		return JNI_FALSE;
	/* NAL unit types after each 00 00 01 start code: 1-5 slices/IDR, 7 SPS, 8 PPS. */
	for (i = 0; i + 3 < len && !video; i++) {
		if (b[i] == 0 && b[i + 1] == 0 && b[i + 2] == 1) {
			int type = b[i + 3] & 0x1f;
			video = (type >= 1 && type <= 5) || type == 7 || type == 8;
		}
	}
	(*env)->ReleasePrimitiveArrayCritical(env, in_buf, b, JNI_ABORT);
	return video;
}

JNIEXPORT void JNICALL Java_com_soldanix_base_ffmpeg_H264Decoder_h264Release(JNIEnv *env,
		jclass cls)
{
	sws_freeContext(sws);
	sws = NULL;
	av_frame_free(&frame);
	avcodec_free_context(&ctx);
}
