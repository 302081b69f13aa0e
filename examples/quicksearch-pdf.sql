-- Writes the PDF of the last keyword search export (job step report "Keyword Search Results") to target/KeywordSearchExport.pdf:
--   mvn -B -q exec:exec -Dstart.args="sql examples/quicksearch-pdf.sql"
SELECT FILE_WRITE(REPORT_DATA, 'target/KeywordSearchExport.pdf') FROM AM_JOB_STEP_REPORTS
	WHERE JOB_STEP_ID = (SELECT MAX(JOB_STEP_ID) FROM AM_JOB_STEP_REPORTS WHERE REPORT_NAME = 'Keyword Search Results')
	AND REPORT_NAME = 'Keyword Search Results';
