package com.syvinor.shake.internal

import com.syvinor.shake.report.ReportType

/** A report's type. */
internal typealias ShakeReportType = ReportType
