package com.syvinor.shake.internal

import com.syvinor.shake.report.ReportType

/** The ticket form's name for a report's type. */
internal typealias ShakeReportType = ReportType
