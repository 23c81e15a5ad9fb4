package app.crashreport;

/**
 * The build config class that CrashReportApplication names to ACRA; it has no build constants of
 * its own, so reports carry none.
 */
final class CrashReportSender {
}
