<?xml version="1.0" encoding="UTF-8"?>
<macro name="GC.js">
  <script>cmd("System.GC(info:1)");</script>
</macro>
