# Stand-in for a printer: a CUPS queue "PDF", the default, that writes each page to ~/PDF.
set -e
apt-get update
apt-get install -y cups cups-bsd printer-driver-cups-pdf
service cups start || cupsd
lpadmin -p PDF -v cups-pdf:/ -E -P /usr/share/ppd/cups-pdf/CUPS-PDF_opt.ppd
lpadmin -d PDF
