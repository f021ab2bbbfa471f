package com.syvinor.shake.internal;

import com.syvinor.shake.internal.domain.models.ShakeReport;

import java.io.File;

import kotlin.coroutines.Continuation;
import retrofit2.Call;

/**
 * Network operations of the SDK. Methods taking a Continuation are Kotlin suspend functions seen
 * from Java, and Call results are Retrofit requests the caller must execute or enqueue.
 */
public interface ShakeApi {

  Object fetchAppInfo(Continuation continuation);

  n8.e_2 getAppInfoStream();

  Object fetchSettings(Continuation continuation);

  n8.e_2 getSettingsStream();

  Call uploadScreenshot(File file);

  n8.e_2 getChatChannel(String revision);

  n8.e_2 getChatStream();

  Object postChatMessage(String text, String requestId, Continuation continuation);

  Object fetchChatMessages(String requestId, Continuation continuation);

  Object fetchUser(Continuation continuation);

  Call uploadFile(File file);

  Call sendReport(ShakeReport report);

  n8.e_2 getReportStatus(String reportId);

  Object sendReportPart(String requestId, String partName, String content,
      Continuation continuation);

  Object sendEvent(String timestamp, String attributes, Continuation continuation);

  Object fetchAttachment(String key, Continuation continuation);

  /**
   * The offset is a long so uploads past the int range stay addressable.
   */
  Object uploadChunk(String uploadId, long offset, Continuation continuation);

  Object fetchConfig(Continuation continuation);

  Object fetchData(Continuation continuation);
}
